/*
 * Supplies a RecyclerView with one card tile per item key: stored card ids, "activate_" keys for
 * listed cards with no matching card item, and an optional "new" add tile. The key list, per-card
 * status codes and staleness flags come from region-scoped SharedPreferences, once at construction
 * and again on each updateData call. The other lookup maps are handed in through updateData, which
 * replaces them only when something differs and then triggers a full rebind. onBindViewHolder
 * reads every map by the item key to choose the tile's color or bitmap, icon, title, subtitle,
 * date and warning container. Host listeners are wrapped by property setters into key-based
 * callbacks.
 */
package app.cardlist

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.ui.MainFragmentCallback
import java.security.MessageDigest
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

@Suppress("HardCodedStringLiteral")
class VirtualCardAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Key-based callbacks. The setters of onCardClickListener and onAddCardClickListener overwrite
     * onCardClick and onAddClick, so a value assigned here directly is lost once either listener
     * is set.
     */
    var onCardClick: ((Any?) -> Unit)? = null
    var onAddClick: ((Any?) -> Unit)? = null
    /**
     * Invoked with Unit after updateData has swapped in new data and called notifyDataSetChanged.
     * It is not invoked when updateData returns early because nothing changed.
     */
    var onDataChanged: ((Any?) -> Unit)? = null

    /** Home screen hooks: a tapped card reports its page, the add tile and the card menu reach the host. */
    var onCardClickListener: ((Int) -> Unit)? = null
        set(value) {
            field = value
            // Turns a key into its position. For example, the key "activate_X" at index 2 calls
            // the listener with 2, and a key that is no longer in itemList yields indexOf's -1.
            // Assigning null also clears onCardClick.
            onCardClick = value?.let { callback -> { key: Any? -> callback(itemList.indexOf(key)) } }
        }
    var onAddCardClickListener: (() -> Unit)? = null
        set(value) {
            field = value
            // The key passed to onAddClick is ignored, because the add tile carries no card.
            onAddClick = value?.let { callback -> { _: Any? -> callback() } }
        }
    var onCardMenuClickListener: (() -> Unit)? = null

    /** Remembers the card shown on the pager, which the home screen reopens on next time. */
    fun onPositionChanged(position: Int) {
        // An out-of-range position gives null and nothing is stored. A stored value can also be
        // "new" or an "activate_" key, since those sit in the same list.
        val key = itemList.getOrNull(position) ?: return
        App.lockHolder.getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(AppState.regionGroup, AppState.region), 0
        ).edit().putString("virtual-card-selected", key).apply()
    }
    /**
     * Keys in display order. Each one is a stored card id, an "activate_" prefix plus a card
     * number, or "new". Every map below is looked up with these exact strings.
     */
    lateinit var itemList: ArrayList<String>
    /**
     * This is declared before the init block, so it is still false when init calls
     * loadCardListFromStorage. A "new" tile can therefore appear only after updateData passes
     * true.
     */
    var addNewEnabled = false
    /**
     * Cards marked true make the warning container visible and, unless the status code or expiry
     * takes precedence, select the inactive icon.
     */
    var temporaryBlockedCards: HashMap<String, Boolean> = HashMap<String, Boolean>()
    var visualInfos: HashMap<String, VirtualCardVisualInfo> = HashMap<String, VirtualCardVisualInfo>()
    var cardItems: HashMap<String, CardListItem> = HashMap<String, CardListItem>()
    var expDateStatuses: HashMap<String, VirtualCardExpDateStatus> = HashMap<String, VirtualCardExpDateStatus>()
    /**
     * Holds 0 for a card with no stored status. Any value other than 200 shows the warning
     * container, and 0, 1, 2 and -4 select the inactive icon.
     */
    var statusCodes: HashMap<String, Int> = HashMap<String, Int>()
    /**
     * True when isStatusOutdated found the last status check 48 hours or more old. That shows the
     * warning container.
     */
    var needsRefresh = HashMap<String, Boolean>()
    /**
     * Source of the "activate_" tiles. updateData compares it with the previous list only by size.
     */
    var cardItemsList: List<CardListItem> = emptyList<CardListItem>()
    var details: HashMap<String, PCardInfoDetail> = HashMap();
    /**
     * Keyed by nullable ids, because lookups pass profile?.color?.id, which is null when the
     * profile or its color is missing.
     */
    var colorsById: HashMap<Int?, CardColor?> = HashMap<Int?, CardColor?>()
    var profilesById: HashMap<Int?, CardProfile?> = HashMap()
    /**
     * Maps an item key to a profile id in profilesById. That profile supplies both the color id
     * and the product name.
     */
    var profileIds: HashMap<String, Int>  =  HashMap<String, Int>()


    init {
        AppUtils.logger.log(
            "VCARDS ADAPTER HOME UPDATE CHECK",
            "INIT"
        )

        // The order matters. The status and refresh maps are keyed by the entries of itemList, so
        // the list must be loaded first.
        itemList = loadCardListFromStorage()
        statusCodes = loadStatusCodes(itemList)
        needsRefresh = loadNeedsRefresh(itemList)
    }

    companion object {
        fun isHexColor(color: String): Boolean {
            // Matches exactly three or six hex digits with no leading '#'. For example, "fff" and
            // "a1b2c3" match, while "ffff", "#fff" and "" do not. Callers prepend '#' themselves
            // before Color.parseColor.
            return Regex("^(?:[0-9a-fA-F]{3}){1,2}$").matches(color)
        }
    }

    override fun getItemCount(): Int {
        // The count includes the "activate_" and "new" keys as well as the stored cards.
        val listSize = itemList.size
        return listSize
    }

    // A status is outdated once it was last checked 48 hours or more before the start of that day
    fun isStatusOutdated(vid: String): Boolean {
        // Preference keys are derived from the SHA-256 digest of the card id
        val digest =
            MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.getBytes(vid))
        val cardNumberKey = SecureSettings.hexString(digest)
        val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(
            AppState.getRegionGroup(),
            AppState.country
        )
        // Uses the same hashed suffix as the status key read in loadStatusCodes, so a card's
        // status and its check time stay paired.
        val statusTimeKey = "virtual-card-status-time-$cardNumberKey"
        val preferences = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0)
        var outdated = false
        // A missing timestamp reads as 0, so a card that was never checked is reported as not
        // outdated.
        val checkedAt = preferences.getLong(statusTimeKey, 0)
        if (checkedAt > 0) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = checkedAt
            // Truncates to local midnight. For example, a check at 15:00 on one day counts from
            // 00:00 of that day, so the card becomes outdated at 00:00 two days later, only 33
            // hours after the actual check.
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            // Because of abs, a stored time 48 hours or more in the future also counts as
            // outdated.
            if (abs(System.currentTimeMillis() - calendar.timeInMillis) >= TimeUnit.HOURS.toMillis(
                    48
                )
            ) {
                outdated = true
            }
        }
        return outdated
    }

    private fun loadStatusCodes(cardNumbers: List<String>): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        for (cardId in cardNumbers) {
            // A failure while hashing or reading one card leaves that card out of the map without
            // stopping the loop. Later lookups then get null, which counts as "not 200" for the
            // warning container.
            try {
                val digest =
                    MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.getBytes(cardId))
                val cardNumberKey = SecureSettings.hexString(digest)
                val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.country
                )
                val statusKey = "virtual-card-status-$cardNumberKey"
                var status = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0)
                    .getInt(statusKey, -1);
                // A missing value (-1) is folded into 0, so a card with no stored status is titled
                // and iconed the same as one stored as 0.
                if (status == -1 || status == 0) {
                    status = 0;
                }
                map[cardId] = status;
            } catch (ignored: java.lang.Exception) {
            }
        }
        return map
    }

    private fun loadNeedsRefresh(cardNumbers: List<String>): HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        for (cardId in cardNumbers) {
            try {
                // If the check throws, the key stays absent, and needsRefresh[key] == true is then
                // false for it.
                val result = isStatusOutdated(cardId);
                map[cardId] = result;
            } catch (ignored: java.lang.Exception) {
            }
        }
        return map
    }

    private fun loadCardListFromStorage(): ArrayList<String> {
        val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(
            AppState.getRegionGroup(),
            AppState.country
        )
        val userSet = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0)
            .getString("virtual-card-user-set", null)
        // With no stored set, the list starts empty. Otherwise the stored ids are split on '|' in
        // their stored order.
        val result: ArrayList<String> = ArrayList<String>(userSet?.split("|") ?: emptyList())
        AppUtils.logger.log("CARD LIST", result.joinToString("|"));
        // "new" is appended last so the add tile follows every card.
        if (FeatureFlags.canIssueCard() && this.addNewEnabled) {
            result.add("new")
        }
        return result;
    }

    /**
     * Chooses between three layouts by key: "new" shows the add tile, an "activate_" prefix shows
     * an activation tile, and any other key shows a regular card built from the lookup maps.
     */
    internal fun onBindViewHolder(holder: CardInfoHolder, position: Int) {
        AppUtils.logger.log(
            "VCARDS ADAPTER HOME UPDATE CHECK",
            "Bind position " + position
        )

        // Holders are recycled, so the background, ornament and divider are reset on every bind.
        // Without this reset, a bitmap or color from a previous card could remain on a tile whose
        // branch does not overwrite it.
        holder.cardView.setCardBackgroundColor(Color.LTGRAY)
        holder.arrowView.setImageResource(
            AppState.getDrawableId("img_card_ornament_mini")
        )

        val drawable: Drawable? = ContextCompat.getDrawable(
            App.getAppContext(),
            AppState.getDrawableId("img_virtcard_banner")
        )
        holder.divider.background = drawable
        holder.divider.visibility = View.GONE


        val itemId: String = itemList[position]
        val itemNew = itemId == "new";

        if (itemNew) {
            holder.infoCard.visibility = View.GONE
            holder.refreshCard.visibility = View.VISIBLE
            // The banner divider is visible only when the add tile is the sole item, that is, when
            // no cards exist.
            if (itemList.size == 1) {
                holder.divider.visibility = View.VISIBLE
            } else {
                holder.divider.visibility = View.GONE
            }
        } else {
            val itemActivate = itemId.startsWith("activate_");

            if (itemActivate) {

                try {
                    // first throws NoSuchElementException when no listed card's number ends the
                    // key. The outer catch then renders the tile as a regular card, looking up
                    // every map by the full "activate_" key.
                    val nst = cardItemsList.first { itemList[position].endsWith(it.number) }
                    holder.titleView.text = context.getString(R.string.activate_virtual_card)
                    val nnnn = AppState.abbreviate(nst.number);

                    try {

                        val profileId = nst.profile;
                        val profile = this.profilesById[profileId]
                        val color = this.colorsById[profile?.color?.id]


                        // The color comes from the listed card's own profile. When the profile or
                        // color is missing, the first entry of virtual_card_colors is used.
                        if (color == null) {
                            holder.cardView.setCardBackgroundColor(AppState.getIntArrayByName("virtual_card_colors")[0])
                        } else {
                            val preview = color.preview;

                            try {
                                // The order of choice is as follows. An empty preview uses
                                // color.default. A preview that is not hex is Base64-decoded into
                                // a bitmap on arrowView, and the card background stays at the
                                // LTGRAY set above. A hex preview such as "1e90ff" is parsed as
                                // "#1e90ff", falling back to default if parsing fails.
                                if (preview == null || preview.isEmpty()) {
                                    holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                } else if (!isHexColor(preview)) {
                                    val data = Base64Util.decode(color.preview)
                                    if (data.isEmpty()) {
                                        holder.cardView.setCardBackgroundColor(
                                            Color.parseColor(
                                                "#" + color.default
                                            )
                                        )
                                    } else {
                                        // BitmapFactory.decodeByteArray returns null when the
                                        // bytes are not a decodable image. Here the corner radius
                                        // passed is 0.
                                        val bgBitmap = data.let { BitmapFactory.decodeByteArray(data, 0, it.size) }
                                        holder.arrowView.setImageDrawable(
                                            BitmapDrawable(
                                                context.resources,
                                                AppUtils.roundCorners(
                                                    bgBitmap,
                                                    AppUtils.dpToPx(0)
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    try {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.preview))
                                    } catch (ex: Exception) {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default));
                                    }
                                }
                            } catch (ex: Exception) {
                                // Any exception in the chain above, such as Color.parseColor
                                // rejecting the default value, ends in the first palette color.
                                holder.cardView.setCardBackgroundColor(AppState.getIntArrayByName("virtual_card_colors")[0])
                            }


                        }


                    } catch (ex: Exception) {
                        holder.cardView.setCardBackgroundColor(AppState.getIntArrayByName("virtual_card_colors")[0])
                    }
                    // The warning container is always shown on an activation tile, whatever its
                    // status.
                    holder.container.visibility = View.VISIBLE
                    holder.bindDate(nst.expdate)
                    holder.subtitleView.text = nnnn
                    holder.refreshCard.visibility = View.GONE
                    holder.infoCard.visibility = View.VISIBLE
                    holder.iconView.setImageResource(R.drawable.ic_card)
                    holder.iconView.setImageResource(R.drawable.ic_card_processing)
                } catch (e: Exception) {

                    // This fallback repeats the regular-card rendering below, keyed by the full
                    // "activate_" string. Its details are described at that branch.
                    var item: CardListItem? = null
                    var detailItem: PCardInfoDetail? = null
                    var extendedItem: VirtualCardVisualInfo? = null
                    detailItem = details.get(itemList[position])
                    extendedItem = visualInfos.get(itemList[position])
                    var title = extendedItem?.name
                    holder.titleView.visibility = View.VISIBLE
                    item = cardItems.get(itemList[position])
                    var cardNumber = AppState.abbreviate(item?.number)
                    if (detailItem?.expdate == null || detailItem.expdate.isEmpty()) {
                        item = cardItems.get(itemList[position])
                        holder.bindDate(item?.expdate)
                    } else {
                        try {
                            holder.dateView.text =
                                context.getString(R.string.card_mark_details) + " " + detailItem.expdate
                        } catch (ex: Exception) {
                            item = cardItems.get(itemList[position])
                            holder.bindDate(item?.expdate)
                        }
                    }
                    holder.arrowView.setImageResource(
                        AppState.getDrawableId("img_card_ornament_mini")
                    )
                    try {
                        var cid = profileIds[itemList[position]]
                        val profile = profilesById[cid]
                        val color = colorsById[profile?.color?.id]

                        if (color == null) {
                            // The same palette-index rule as the regular-card branch below.
                            val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                            val colors = AppState.getIntArrayByName("virtual_card_colors")
                            holder.cardView.setCardBackgroundColor(
                                if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0]
                            )
                        } else {
                            val preview = color.preview;
                            try {
                                if (preview == null || preview.isEmpty()) {
                                    holder.cardView.setCardBackgroundColor(
                                        Color.parseColor(
                                            "#" + color.default
                                        )
                                    )
                                } else {

                                    if (!isHexColor(preview)) {
                                        val data = Base64Util.decode(color.preview)
                                        if (data.isEmpty()) {
                                            holder.cardView.setCardBackgroundColor(
                                                Color.parseColor(
                                                    "#" + color.default
                                                )
                                            )
                                        } else {
                                            val bgBitmap =
                                                data.let { BitmapFactory.decodeByteArray(data, 0, it.size) }
                                            holder.arrowView.setImageDrawable(
                                                BitmapDrawable(
                                                    context.resources,
                                                    AppUtils.roundCorners(
                                                        bgBitmap,
                                                        AppUtils.dpToPx(0)
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        try {
                                            holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.preview))
                                        } catch (ex: Exception) {
                                            holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default));
                                        }
                                    }


                                }


                            } catch (ex: Exception) {
                                val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                                val colors = AppState.getIntArrayByName("virtual_card_colors")
                                holder.cardView.setCardBackgroundColor(
                                    if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0]
                                )
                            }

                        }


                    } catch (ex: Exception) {
                        val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                        val colors = AppState.getIntArrayByName("virtual_card_colors")
                        holder.cardView.setCardBackgroundColor(
                            if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0]
                        )
                    }


                    // The same warning rule as the regular-card branch below.
                    var blocked_danger = temporaryBlockedCards[itemList[position]] == true ||
                            (cardNumber == null || cardNumber.isEmpty()) ||
                            statusCodes[itemList[position]] != 200 ||
                            needsRefresh[itemList[position]] == true ||
                            expDateStatuses[itemList[position]] == VirtualCardExpDateStatus.EXPIRED

                    if (blocked_danger) {
                        holder.container.visibility = View.VISIBLE
                    } else {
                        holder.container.visibility = View.GONE;
                    }
                    holder.refreshCard.visibility = View.GONE
                    holder.infoCard.visibility = View.VISIBLE
                    holder.iconView.setImageResource(R.drawable.ic_card)


                    // The same icon rule as the regular-card branch below.
                    val drawableId = if (statusCodes[itemList[position]] != 0 &&
                        statusCodes[itemList[position]] != 1 &&
                        statusCodes[itemList[position]] != 2 &&
                        statusCodes[itemList[position]] != -4
                    ) {
                        if (statusCodes[itemList[position]] == 3 || statusCodes[itemList[position]] == -2) {

                            R.drawable.ic_card_new
                        } else {
                            if (expDateStatuses[itemList[position]] == VirtualCardExpDateStatus.EXPIRED) {

                                R.drawable.ic_card_processing
                            } else if (temporaryBlockedCards[itemList[position]] == true) {
                                R.drawable.ic_card_inactive
                            } else {
                                R.drawable.ic_card
                            }
                        }
                    } else {
                        R.drawable.ic_card_inactive
                    }
                    holder.iconView.setImageResource(drawableId)
                    var profile: CardProfile?;
                    try {
                        var cid = profileIds[itemList[position]]
                        profile = profilesById[cid]

                    } catch (e: Exception) {
                        profile = null;
                    }


                    // The same product-name fallback as below. The status-based title rule that
                    // follows is also the same.
                    var product = try {
                        if (profile?.name == null || profile.name.isEmpty())
                            context.getString(R.string.default_product_name)
                        else
                            profile?.name
                    } catch (ex: Exception) {
                        context.getString(R.string.default_product_name)
                    }


                    if (title == null || title.isEmpty()) {
                        val status = if (statusCodes[itemList[position]] == null) {
                            -1
                        } else {
                            statusCodes[itemList[position]]
                        }
                        title = when (status) {
                            -2 -> context.getString(R.string.card_status_active)
                            0 -> context.getString(R.string.card_status_empty)
                            1, 2 -> if (cardItems[itemList[position]]?.number.isNullOrEmpty()) {
                                context.getString(
                                    R.string.card_status_pending
                                )
                            } else {
                                context.getString(
                                    R.string.card_status_empty
                                )
                            }

                            3 -> context.getString(R.string.card_status_active)
                            else -> product
                        }
                    }

                    holder.titleView.text = title
                    holder.subtitleView.text =
                        if (cardNumber == null || cardNumber.isEmpty()) product else cardNumber
                }
            } else {
                // The regular card is looked up by its stored id in every map. All the maps may
                // lack the key, and each lookup below tolerates null.
                var item: CardListItem? = null
                var detailItem: PCardInfoDetail? = null
                var extendedItem: VirtualCardVisualInfo? = null
                detailItem = details.get(itemList[position])
                extendedItem = visualInfos.get(itemList[position])
                var title = extendedItem?.name
                holder.titleView.visibility = View.VISIBLE
                item = cardItems.get(itemList[position])
                var cardNumber = AppState.abbreviate(item?.number)
                // The expiry prefers the detail record's expdate, prefixed with the
                // card_mark_details string. When that value is absent, empty or fails to format,
                // the card item's expdate goes through holder.bindDate.
                if (detailItem?.expdate == null || detailItem.expdate.isEmpty()) {
                    item = cardItems.get(itemList[position])
                    holder.bindDate(item?.expdate)
                } else {
                    try {
                        holder.dateView.text =
                            context.getString(R.string.card_mark_details) + " " + detailItem.expdate
                    } catch (ex: Exception) {
                        item = cardItems.get(itemList[position])
                        holder.bindDate(item?.expdate)
                    }
                }
                holder.arrowView.setImageResource(
                    AppState.getDrawableId("img_card_ornament_mini")
                )
                try {
                    var cid = profileIds[itemList[position]]
                    val profile = profilesById[cid]
                    val color = colorsById[profile?.color?.id]

                    // With no profile color, the card's visual-info color index picks from the
                    // palette, and only indices from 1 to size-1 are honored. For example, index 2
                    // with 5 colors gives colors[2], while 0, 7 or a missing visual info give
                    // colors[0].
                    if (color == null) {
                        val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                        val colors = AppState.getIntArrayByName("virtual_card_colors")
                        holder.cardView.setCardBackgroundColor(
                            if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0]
                        )
                    } else {
                        val preview = color.preview;
                        try {
                            if (preview == null || preview.isEmpty()) {
                                holder.cardView.setCardBackgroundColor(
                                    Color.parseColor(
                                        "#" + color.default
                                    )
                                )
                            } else {

                                // A preview that is not hex is treated as Base64 image data. The
                                // rounded bitmap replaces the ornament on arrowView, so the card
                                // background stays the LTGRAY set at the start of the bind.
                                if (!isHexColor(preview)) {
                                    try {
                                        val data = Base64Util.decode(color.preview)
                                        if (data.isEmpty()) {
                                            holder.cardView.setCardBackgroundColor(
                                                Color.parseColor(
                                                    "#" + color.default
                                                )
                                            )
                                        } else {

                                            val bgBitmap =
                                                data.let { BitmapFactory.decodeByteArray(data, 0, it.size) }
                                            // Here the corner radius argument is dpToPx(15),
                                            // whereas activation tiles pass 0.
                                            holder.arrowView.setImageDrawable(
                                                BitmapDrawable(
                                                    context.resources,
                                                    AppUtils.roundCorners(
                                                        bgBitmap,
                                                        AppUtils.dpToPx(15)
                                                    )
                                                )
                                            )
                                        }
                                    } catch (ex: Exception) {
                                        // A decode or bitmap failure falls back to color.default.
                                        // If that also fails to parse, the outer catch uses the
                                        // palette index.
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default));
                                    }
                                } else {
                                    try {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.preview))
                                    } catch (ex: Exception) {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default));
                                    }
                                }


                            }


                        } catch (ex: Exception) {
                            val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                            val colors = AppState.getIntArrayByName("virtual_card_colors")
                            holder.cardView.setCardBackgroundColor(
                                if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0]
                            )
                        }

                    }


                } catch (ex: Exception) {
                    val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                    val colors = AppState.getIntArrayByName("virtual_card_colors")
                    holder.cardView.setCardBackgroundColor(
                        if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0]
                    )
                }
                // The warning container shows if any single condition holds. For example, a card
                // with status 3, a number, no refresh due and no expiry still shows it, because
                // only a status of exactly 200 passes. A missing status is null and also differs
                // from 200.
                var blocked_danger = temporaryBlockedCards[itemList[position]] == true ||
                        (cardNumber == null || cardNumber.isEmpty()) ||
                        statusCodes[itemList[position]] != 200 ||
                        needsRefresh[itemList[position]] == true ||
                        expDateStatuses[itemList[position]] == VirtualCardExpDateStatus.EXPIRED

                if (blocked_danger) {
                    holder.container.visibility = View.VISIBLE
                } else {
                    holder.container.visibility = View.GONE
                }
                holder.refreshCard.visibility = View.GONE
                holder.infoCard.visibility = View.VISIBLE
                holder.iconView.setImageResource(R.drawable.ic_card)


                // The icon is chosen as follows. Statuses 0, 1, 2 and -4 give the inactive icon.
                // Statuses 3 and -2 give the "new" icon. Any other status, including a missing
                // one, shows processing if the card has expired, inactive if it is temporarily
                // blocked, and the plain card icon otherwise. For example, 200 with an expired
                // date gives processing.
                val drawableId = if (statusCodes[itemList[position]] != 0 &&
                    statusCodes[itemList[position]] != 1 &&
                    statusCodes[itemList[position]] != 2 &&
                    statusCodes[itemList[position]] != -4
                ) {
                    if (statusCodes[itemList[position]] == 3 || statusCodes[itemList[position]] == -2) {

                        R.drawable.ic_card_new
                    } else {
                        if (expDateStatuses[itemList[position]] == VirtualCardExpDateStatus.EXPIRED) {

                            R.drawable.ic_card_processing
                        } else if (temporaryBlockedCards[itemList[position]] == true) {
                            R.drawable.ic_card_inactive
                        } else {
                            R.drawable.ic_card
                        }
                    }
                } else {
                    R.drawable.ic_card_inactive
                }
                holder.iconView.setImageResource(drawableId)
                var profile: CardProfile?;
                try {
                    var cid = profileIds[itemList[position]]
                    profile = profilesById[cid]

                } catch (e: Exception) {
                    profile = null;
                }

                // Falls back to default_product_name when the profile or its name is missing or
                // empty. The result serves both as a title fallback and as the subtitle when the
                // card has no number.
                var product = try {
                    if (profile?.name == null || profile.name.isEmpty())
                        context.getString(R.string.default_product_name)
                    else
                        profile?.name
                } catch (ex: Exception) {
                    context.getString(R.string.default_product_name)
                }

                // A visual-info name, when present, always wins. Otherwise the title comes from
                // the status. A missing status becomes -1 and falls to the product name. For 1 or
                // 2, the title is pending when the card item has no number and empty when it has
                // one.
                if (title == null || title.isEmpty()) {
                    val status = if (statusCodes[itemList[position]] == null) {
                        -1
                    } else {
                        statusCodes[itemList[position]]
                    }
                    title = when (status) {
                        -2 -> context.getString(R.string.card_status_active)
                        0 -> context.getString(R.string.card_status_empty)
                        1, 2 -> if (cardItems[itemList[position]]?.number.isNullOrEmpty()) {
                            context.getString(
                                R.string.card_status_pending
                            )
                        } else {
                            context.getString(
                                R.string.card_status_empty
                            )
                        }

                        3 -> context.getString(R.string.card_status_active)
                        else -> product
                    }
                }

                holder.titleView.text = title
                // The abbreviated card number is preferred, and the product name is used only when
                // abbreviation yields nothing.
                holder.subtitleView.text =
                    if (cardNumber == null || cardNumber.isEmpty()) product else cardNumber
            }
        }
    }

    /**
     * Rebuilds the key list from storage and reloads the status and refresh maps. It then compares
     * everything with the current state and returns early only when all of it is equal. On a
     * change, it stores every input, rebinds all items and calls onDataChanged.
     */
    fun updateData(
        newVisualInfo: HashMap<String, VirtualCardVisualInfo>,
        cardItems: HashMap<String, CardListItem>,
        expirateStatus: HashMap<String, VirtualCardExpDateStatus>,
        temporaryBlockedCardsList: HashMap<String, Boolean>,
        details: HashMap<String, PCardInfoDetail>,
        colorsById: HashMap<Int?, CardColor?>,
        profilesById: HashMap<Int?, CardProfile?>,
        profileIds: HashMap<String, Int>,
        cardItemsList: List<CardListItem>,
        addNewEnabled: Boolean,
    ) {
        val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(
            AppState.getRegionGroup(),
            AppState.country
        )
        val userSet = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0)
            .getString("virtual-card-user-set", null)
        // The list starts from the stored user set, in the same way as loadCardListFromStorage.
        var includeCards = ArrayList<String>(userSet?.split("|") ?: emptyList());
        var messedList= ArrayList<CardListItem>();

        for (l in cardItemsList) {
            // Collects listed cards whose number matches no card item value. For example, if
            // cardItems holds number A and cardItemsList holds A and B, only "activate_B" is
            // appended after the stored ids.
            if (cardItems.values.firstOrNull {it.number == l.number} == null) {
                messedList.add(l);
            }
        }

        for (k in messedList) {
            includeCards.add("activate_" + k.number);
        }

        // Here the addNewEnabled argument is used, not the field, so the add tile follows the new
        // setting at once.
        if (FeatureFlags.canIssueCard() && addNewEnabled) {
            includeCards.add("new")
        }

        // Status codes and refresh flags are reloaded on every call, so changes made to storage
        // elsewhere are picked up even when the caller passes the same maps.
        val statusCodes=loadStatusCodes(includeCards);
        var needsRefresh=loadNeedsRefresh(includeCards);

        // A difference in visual info, card items or expiry statuses skips the remaining checks
        // and goes straight to applying the update. HashMap equality compares contents, not
        // identity.
        if (newVisualInfo != visualInfos || cardItems != this.cardItems || expirateStatus != this.expDateStatuses) {

        } else {
            // Otherwise every other input is compared in turn. cardItemsList counts as changed
            // only if its size differs.
            if (includeCards != this.itemList || statusCodes != this.statusCodes || needsRefresh != this.needsRefresh
                || temporaryBlockedCardsList != this.temporaryBlockedCards || details != this.details
                || cardItemsList.size != this.cardItemsList.size || colorsById != this.colorsById ||
                profilesById != this.profilesById || profileIds != this.profileIds || addNewEnabled != this.addNewEnabled) {
            } else {
                // Reached only when all compared inputs equal the current state, so no rebind
                // happens and onDataChanged is not invoked.
                return
            }
        }

        this.visualInfos = newVisualInfo
        this.cardItems = cardItems
        this.expDateStatuses = expirateStatus
        this.details = details
        this.profileIds = profileIds
        this.colorsById = colorsById
        this.profilesById = profilesById
        // The rebuilt keys replace the list, and the status and refresh maps loaded above are
        // assigned alongside it, so every map stays keyed by the same strings.
        this.itemList = includeCards
        this.statusCodes = statusCodes
        this.cardItemsList = cardItemsList
        this.addNewEnabled = addNewEnabled
        this.needsRefresh=needsRefresh;
        AppUtils.logger.log(
            "VCARDS ADAPTER HOME UPDATE CHECK",
            "UPDATE temporaryBlockedCardsList"
        )
        this.temporaryBlockedCards = temporaryBlockedCardsList
        // A full rebind, since keys may have been added, removed or reordered.
        this.notifyDataSetChanged()
        this.onDataChanged?.invoke(Unit)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder below returns a CardInfoHolder for every view
        // type.
        this.onBindViewHolder(holder as CardInfoHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every item, including the add tile and activation tiles, uses the single item_home_card
        // layout. The holder receives the adapter, and bind toggles its infoCard and refreshCard
        // to switch between the tile kinds.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_home_card, parent, false)
        return CardInfoHolder(this, inflate)
    }


}
