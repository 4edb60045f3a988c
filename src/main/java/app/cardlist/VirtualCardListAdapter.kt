/*
 * Shows a user's virtual transit cards in a RecyclerView and serves the position lists that a
 * PaymethodSource-driven touch helper uses for reordering and tapping. Card keys come from a
 * "|"-separated regional preference; per-key status codes and flags come from preferences too.
 * These are loaded by loadCards at construction and replaced by updateCards when any input
 * differs, and both end in recomputeIndices. Adapter positions run in four bands: stored keys
 * first, then new cards not matched by number, then one header row and the extra cards (header and
 * extras only when extras exist). onBindViewHolder fills each row by band, and onMove keeps
 * cardKeys and the derived index lists in step with drags.
 */
package app.cardlist

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.common.ErrorLogger
import app.main.ActivityClickListener
import app.main.ViewTouchScaleListener
import app.review.ReviewUtils
import app.touch.PaymethodSource
import app.ui.ActionClickListener2
import app.ui.ClickDispatcher
import app.ui.VirtualCardsFragment
import org.spongycastle.crypto.digests.a_2
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Row data lives in parallel maps keyed by card key, so cardKeys alone fixes the order and count
 * of the first band.
 */
class VirtualCardListAdapter(
    val context: Context,
    val callbacks: VirtualCardsFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaymethodSource {
    /**
     * onRemove calls this with the same key twice, onTap calls onItemSelectedListener, and onMove
     * calls onOrderChangedListener with keys that do not start with "activate_".
     */
    var onItemClickCallback: ((String, String) -> Unit)? = null
    var onItemSelectedListener: ((String) -> Unit)? = null
    var onOrderChangedListener: ((List<String>) -> Unit)? = null
    var onItemLongClickListener: ((String, Int?) -> Unit)? = null

    /**
     * Order matters: position i in the first band is cardKeys[i], and onMove swaps entries in
     * place.
     */
    var cardKeys: ArrayList<String> = arrayListOf()

    /**
     * Computed once in pixels from 30dp and handed out by itemSize.
     */
    private val itemSpacing = AppUtils.dpToPx(30)

    var selectedFlags: HashMap<String, Boolean> = hashMapOf()
    private var visualInfos: HashMap<String, VirtualCardVisualInfo> = hashMapOf()
    private var cardItems: HashMap<String, CardListItem> = hashMapOf()
    var statusCodes: HashMap<String, Int> = hashMapOf()
    var activeFlags: HashMap<String, Boolean> = hashMapOf()
    var extraCards: List<CardListItem> = emptyList()
    var newCards: List<CardListItem> = emptyList()
    private var details: HashMap<String, PCardInfoDetail> = hashMapOf()
    /**
     * colorMap is keyed by color id and profileMap by profile id; profileIds maps a card key to
     * its profile id, giving a two-step lookup key → profile → color.
     */
    private var colorMap: HashMap<Int, CardColor> = hashMapOf()
    private var profileMap: HashMap<Int, CardProfile> = hashMapOf()
    private var profileIds: HashMap<String, Int> = hashMapOf()

    /**
     * Positional lists rebuilt by recomputeIndices and exposed through trailingItems and
     * emptyItems; they go stale if cardKeys, newCards or extraCards change without a recompute.
     */
    private var activeIndices: List<Int> = emptyList()
    private var visibleIndices: List<Int> = emptyList()

    /**
     * Loads keys and status maps before the first layout, so getItemCount is correct even before
     * updateCards runs.
     */
    init { loadCards() }

    /**
     * The extra band adds one header row. Example: 3 keys, 2 new cards and 2 extras give 3+2+1+2 =
     * 8 rows; with no extras, 5.
     */
    override fun getItemCount(): Int {
        return if (extraCards.isNotEmpty()) {
            cardKeys.size + newCards.size + 1 + extraCards.size
        } else {
            cardKeys.size + newCards.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_virtual_card, parent, false)
        return CardDetailsViewHolder(this, view)
    }

    /**
     * Holders are recycled, so every view's visibility and listeners are reset first and then
     * overridden per band; skipping the reset would leak one row's state into another.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CardDetailsViewHolder).apply {
            titleText.visibility = View.VISIBLE
            iconImage.visibility = View.VISIBLE
            statusIcon.visibility = View.VISIBLE
            container.visibility = View.VISIBLE

            subtitleText.visibility = View.GONE
            numberText.visibility = View.VISIBLE
            separator.visibility = View.GONE

            setDetailsVisible(false)
            statusIcon.setOnClickListener(ActivityClickListener(2))
            container.setOnClickListener(ActivityClickListener(2))

            footer.visibility = View.VISIBLE
            expiryText.visibility = View.GONE

            // Positions at or after the end of the new-card band belong to the header or the
            // extras. The divider is hidden only on the very last row.
            if (position >= cardKeys.size + newCards.size) {
                divider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

                when (position) {
                    // Header row between the new cards and the extra cards
                    cardKeys.size + newCards.size -> {
                        titleText.visibility = View.GONE
                        subtitleText.visibility = View.GONE
                        numberText.visibility = View.GONE
                        iconImage.visibility = View.GONE
                        statusIcon.visibility = View.GONE
                        divider.visibility = View.GONE
                        separator.visibility = View.VISIBLE
                        expiryText.visibility = View.GONE
                        container.setOnClickListener(ActivityClickListener(2))
                        statusIcon.setOnClickListener(ActivityClickListener(2))
                        container.visibility = View.GONE
                        footer.visibility = View.GONE
                        // Returns early so the header keeps only the separator visible and none of
                        // the card bindings below apply.
                        return
                    }
                    else -> {
                        numberText.text = context.getString(R.string.hash_sections_active)
                        titleText.text = try {
                            // Extra index is the position minus both earlier bands minus the
                            // header. With 3 keys and 2 new cards, position 6 maps to
                            // extraCards[0]. A failing lookup or abbreviation leaves the title
                            // empty.
                            SecureSettings.abbreviateText(extraCards[position - cardKeys.size - newCards.size - 1].number, false)
                        } catch (_: Exception) { "" }
                        iconImage.setImageResource(R.drawable.img_bank_pcard)
                        statusIcon.setImageResource(R.drawable.ic_auto_topup_drop)
                        statusIcon.setOnClickListener(ClickDispatcher(position, 2, this@VirtualCardListAdapter))
                        container.setOnClickListener(ActivityClickListener(2))
                        val item = extraCards[position - cardKeys.size - newCards.size - 1]
                        bindExpiry(item.expdate, false)
                    }
                }
            } else {
                // Positions below cardKeys.size are stored cards; the rest of this branch is the
                // new-card band.
                val logger = AppUtils.logger
                if (position >= cardKeys.size) {
                    try {
                        // New cards have no key, so the name and color come only from the card's
                        // own profile id.
                        val item = newCards[position - cardKeys.size]
                        statusIcon.visibility = View.GONE
                        titleText.text = SecureSettings.abbreviateText(item.number, false)
                        subtitleText.text = titleText.text
                        numberText.text = context.getString(R.string.noname_pcard)
                        try {
                            val profile = profileMap[item.profile]
                            // Falls back to the no-name string when the profile is missing or its
                            // name is null or empty.
                            if (!profile?.name.isNullOrEmpty()) numberText.text = profile?.name
                            else numberText.text = context.getString(R.string.noname_pcard)
                        } catch (_: Exception) {
                            numberText.text = context.getString(R.string.noname_pcard)
                        }
                        subtitleText.visibility = View.GONE
                        numberText.visibility = View.VISIBLE
                        titleText.visibility = View.VISIBLE
                        iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(0))
                        try {
                            val profile = profileMap[item.profile]
                            val cardColor = colorMap[profile?.color?.id]
                            if (cardColor != null) {
                                try {
                                    val colorString = cardColor.default
                                    iconImage.setImageDrawable(ShapeDrawable(OvalShape()).apply {
                                        intrinsicHeight = 1
                                        intrinsicWidth = 1
                                        // The color string is parsed with a leading "#" added when
                                        // absent, so "1E88E5" and "#1E88E5" both work. A parse
                                        // failure falls back to the placeholder.
                                        paint.color = Color.parseColor(
                                            if (!colorString.startsWith("#")) "#$colorString" else colorString
                                        )
                                    })
                                } catch (_: Exception) {
                                    Logger2.log(logger, "PCardDetailsBottom", "set default color error")
                                    iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(0))
                                }
                            } else {
                                iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(0))
                            }
                        } catch (_: Exception) {
                            iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(0))
                        }
                        setDetailsVisible(true)
                        bindExpiry(item.expdate, true)
                        container.setOnClickListener(ActivityClickListener(2))
                    } catch (_: Exception) {}
                    // The divider is INVISIBLE rather than GONE on the last new-card row, so the
                    // row keeps its height.
                    divider.visibility = if (position == cardKeys.size + newCards.size - 1) View.INVISIBLE else View.VISIBLE
                } else {
                    try {
                        statusIcon.setImageResource(R.drawable.ic_pcard_edit)
                        // Everything shown for a stored card is looked up by this key across the
                        // parallel maps. Any missing entry yields nulls, and fallbacks handle
                        // them.
                        val key = cardKeys[position]
                        val pcardDetail = details[key]
                        val cardVisualInfo = visualInfos[key]
                        val item = cardItems[key]

                        val number = SecureSettings.abbreviateText(item?.number, false)

                        // Resolved via profileIds then profileMap. A missing profile, a null or
                        // empty name, or an exception all give the no-name string.
                        val foundName = try {
                            profileMap[profileIds[cardKeys[position]]]?.let {
                                if (!it.name.isNullOrEmpty()) it.name else context.getString(R.string.noname_pcard)
                            } ?: context.getString(R.string.noname_pcard)
                        } catch (_: Exception) { context.getString(R.string.noname_pcard) }

                        // The abbreviated number takes priority over the profile name as the
                        // title.
                        titleText.text = if (!number.isNullOrEmpty()) number else foundName
                        subtitleText.text = if (!number.isNullOrEmpty()) number else {
                            if ((statusCodes[key] ?: -1) < 1) context.getString(R.string.pcard_statuscode_0)
                            else context.getString(R.string.pcard_statuscode_2)
                        }
                        numberText.text =
                            if (!visualInfos[key]?.name.isNullOrEmpty()) visualInfos[key]?.name
                            else foundName
                        // Overrides the assignment just above. Without a visual-info name, the
                        // status code picks the text: -2 and 3 give statuscode_3 and 0 gives
                        // statuscode_0. For 1 or 2 it is statuscode_0 when the card has a number,
                        // else statuscode_2. A missing code (-1) or any other value gives the
                        // profile name.
                        numberText.text = if (!visualInfos[key]?.name.isNullOrEmpty()) visualInfos[key]?.name else {
                            when (statusCodes[key] ?: -1) {
                                -2 -> context.getString(R.string.pcard_statuscode_3)
                                0 -> context.getString(R.string.pcard_statuscode_0)
                                2, 1 -> if (!cardItems[key]?.number.isNullOrEmpty()) context.getString(R.string.pcard_statuscode_0) else context.getString(R.string.pcard_statuscode_2)
                                3 -> context.getString(R.string.pcard_statuscode_3)
                                else -> foundName
                            }
                        }
                        subtitleText.visibility = View.GONE
                        numberText.visibility = View.VISIBLE
                        titleText.visibility = View.VISIBLE

                        statusIcon.alpha = 1.0f
                        statusIcon.visibility = View.VISIBLE

                        // The edit icon and its touch-scale listener are only offered when there
                        // is something to reorder. A single card hides the icon but keeps its
                        // space.
                        if (cardKeys.size > 1) {
                            statusIcon.setImageDrawable(
                                ReviewUtils.getDrawableForId(App.appContext, R.drawable.ic_pcard_edit)!!
                            )
                            statusIcon.setOnTouchListener(ViewTouchScaleListener(2, this@VirtualCardListAdapter, this))
                            statusIcon.setOnClickListener(ActivityClickListener(2))
                        } else statusIcon.visibility = View.INVISIBLE

                        // Falls back to the visual info color when the profile color cannot be applied
                        var setDefaultColor = true
                        try {
                            val profile = profileMap[profileIds[key]]
                            val cardColor = colorMap[profile?.color?.id]
                            if (cardColor != null) {
                                try {
                                    val colorString = cardColor.default
                                    iconImage.setImageDrawable(ShapeDrawable(OvalShape()).apply {
                                        intrinsicHeight = 1
                                        intrinsicWidth = 1
                                        paint.color = Color.parseColor(
                                            if (!colorString.startsWith("#")) "#$colorString" else colorString
                                        )
                                    })
                                    setDefaultColor = false
                                } catch (_: Exception) {
                                    setDefaultColor = true
                                    try {
                                        Logger2.log(logger, "PCardDetailsBottom", "set default color error")
                                        iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(cardVisualInfo?.color))
                                        setDefaultColor = false
                                    } catch (_: Exception) {}
                                }
                            } else {
                                try {
                                    iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(cardVisualInfo?.color))
                                    setDefaultColor = false
                                } catch (_: Exception) {}
                            }
                        } catch (_: Exception) {}

                        if (setDefaultColor) {
                            iconImage.setImageDrawable(AppUtils.getPlaceholderDrawable(cardVisualInfo?.color))
                        }

                        Logger2.log(logger, "PCardDetailsBottom", "set not default color")

                        // The details area is hidden only for a card that is not selected, has a
                        // number, has status 200 and whose stale flag is not set. This is the same
                        // set that recomputeIndices leaves out of visibleIndices, apart from the
                        // number check.
                        val active = selectedFlags[key] != true &&
                                !number.isNullOrEmpty() && statusCodes[key] == 200 && activeFlags[key] != true

                        setDetailsVisible(!active)

                        // Expiry is shown only for numbered cards. The detail's expdate goes
                        // through bindDate, and the list item's expdate is used when the detail
                        // has none or bindDate throws.
                        if (!number.isNullOrEmpty()) {
                            if (!pcardDetail?.expdate.isNullOrEmpty()) {
                                try {
                                    bindDate(pcardDetail!!.expdate)
                                } catch (_: Exception) {
                                    bindExpiry(cardItems[key]?.expdate, true)
                                }
                            } else bindExpiry(cardItems[key]?.expdate, true)
                        }

                        container.setOnClickListener(ActionClickListener2(number, this@VirtualCardListAdapter, key))
                        // The last stored row drops its divider only when no new-card rows follow
                        // it.
                        divider.visibility = if ((newCards.isEmpty() && position == cardKeys.size - 1)) View.INVISIBLE else View.VISIBLE
                    } catch (_: Exception) {}
                }
            }
        }
    }

    /**
     * Collects the "activate_" key positions and every position after the first band, including
     * the header. The values are positions, not keys, and follow the same band layout as
     * getItemCount.
     */
    override fun leadingItems(): List<Int> {
        val positions = ArrayList<Int>()
        try { cardKeys.forEachIndexed { i, k -> if (k.startsWith("activate_")) positions.add(i) } } catch (_: Exception) {}
        try { if (newCards.isNotEmpty()) repeat(newCards.size) { i -> positions.add(cardKeys.size + i) } } catch (_: Exception) {}
        try {
            if (extraCards.isNotEmpty()) {
                positions.add(cardKeys.size + newCards.size)
                repeat(extraCards.size) { i -> positions.add(cardKeys.size + newCards.size + i + 1) }
            }
        } catch (_: Exception) {}
        return positions
    }

    /**
     * Needs at least two stored cards and a key not starting with "activate_". A null or
     * out-of-range position throws inside the try and counts as allowed.
     */
    override fun isAllowed(position: Int?): Boolean =
        cardKeys.size > 1 && (try { !cardKeys[position!!].startsWith("activate_") } catch (_: Exception) { true })

    /**
     * The swap must come before recomputeIndices, because the index lists are positional and
     * depend on the new key order. An out-of-range index makes the swap throw, and the method
     * returns false without notifying.
     */
    override fun onMove(from: Int, to: Int): Boolean {
        return try {
            Collections.swap(cardKeys, from, to)
            notifyItemMoved(from, to)
            recomputeIndices(cardKeys)
            try {
                val filtered = ArrayList<String>()
                for (key in cardKeys) if (!key.startsWith("activate_")) filtered.add(key)
                // Listeners receive the new order without "activate_" entries, so their indices
                // can differ from adapter positions.
                onOrderChangedListener?.invoke(filtered)
            } catch (_: Exception) {}
            true
        } catch (_: Exception) { false }
    }

    /**
     * Rebinds every row first, then reports the key at the given position. The position is not
     * range-checked here.
     */
    override fun onRemove(position: Int) {
        notifyDataSetChanged()
        onItemClickCallback?.invoke(cardKeys[position], cardKeys[position])
    }

    override fun onTap(position: Int) {
        try {
            notifyDataSetChanged()
            onItemSelectedListener?.invoke(cardKeys[position])
        } catch (_: Exception) {}
    }

    override fun isReorderable(): Boolean = true

    override fun itemSize(): Int = itemSpacing

    override fun trailingItems(): List<Int> = activeIndices

    override fun emptyItems(): List<Int> = visibleIndices

    /**
     * The preference key is a fixed prefix plus the string that ErrorLogger.hashToString returns
     * for the id's bytes, read from the regional card group. A missing value reads as 0 and is
     * never stale.
     */
    fun isStatusStale(vid: String): Boolean {
        val prefKey = "virtual-card-status-time-" +
                ErrorLogger.hashToString("SHA-256", Base64Util.getBytes(vid), "SC", "digest(...)")
        val group = SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionKey)
        val timestamp = App.appContext
            .getSharedPreferences(group, Context.MODE_PRIVATE)
            .getLong(prefKey, 0L)
        if (timestamp > 0L) {
            // Compare against the start of the day the status was saved
            val cal = Calendar.getInstance().apply {
                timeInMillis = timestamp
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            // Uses the absolute difference, so a midnight 48 hours or more in the future also
            // counts as stale.
            if (Math.abs(System.currentTimeMillis() - cal.timeInMillis) >= TimeUnit.HOURS.toMillis(48)) return true
        }
        return false
    }

    /**
     * Keys whose lookup throws are left out of the map, so a later statusCodes[key] gives null,
     * which callers treat as -1.
     */
    fun fetchStatusCodes(list: List<String>): HashMap<String, Int> = hashMapOf<String, Int>().also { map ->
        list.forEach { key ->
            try {
                val prefKey = "virtual-card-status-" +
                        ErrorLogger.hashToString("SHA-256", Base64Util.getBytes(key), "SC", "digest(...)")
                val group = SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionKey)
                val code = a_2.c(0, -1, group, prefKey)
                // The values -1 and 0 from a_2.c both become 0; any other value, such as 200, is
                // kept.
                map[key] = if (code == -1 || code == 0) 0 else code
            } catch (_: Exception) {}
        }
    }

    /**
     * A key whose check throws is left out, and a missing entry reads as not true wherever it is
     * tested.
     */
    fun loadStaleFlags(list: List<String>): HashMap<String, Boolean> = hashMapOf<String, Boolean>().also { map ->
        list.forEach { key -> try { map[key] = isStatusStale(key) } catch (_: Exception) {} }
    }

    /**
     * A stored position goes into visible when it is selected, has status 200 with the flag set,
     * or has any status other than 200 (including none). Stored rows never go into active. Every
     * new-card, header and extra position goes into both lists.
     */
    fun recomputeIndices(keys: ArrayList<String>) {
        try {
            val active = ArrayList<Int>()
            val visible = ArrayList<Int>()

            keys.forEachIndexed { index, key ->
                if ((statusCodes[key] == 200 && activeFlags[key] == true) ||
                    selectedFlags[key] == true) visible.add(index)
                else if (statusCodes[key] != 200) visible.add(index)
            }
            if (newCards.isNotEmpty()) {
                repeat(newCards.size) { i ->
                    active.add(keys.size + i)
                    visible.add(keys.size + i)
                }
            }
            if (extraCards.isNotEmpty()) {
                active.add(keys.size + newCards.size)
                visible.add(keys.size + newCards.size)
                repeat(extraCards.size) { i ->
                    active.add(keys.size + newCards.size + i + 1)
                    visible.add(keys.size + newCards.size + i + 1)
                }
            }
            // Both lists are replaced only after the loop completes; if anything throws, the
            // previous lists stay in place.
            activeIndices = active
            visibleIndices = visible
        } catch (_: Exception) {}
    }

    fun updateCards(
        newVisualInfo: HashMap<String, VirtualCardVisualInfo>,
        cardItems: HashMap<String, CardListItem>,
        selectedFlags: HashMap<String, Boolean>,
        extraCards: ArrayList<CardListItem>,
        cards: List<CardListItem>,
        details: HashMap<String, PCardInfoDetail>,
        colorMap: HashMap<Int, CardColor>,
        profileMap: HashMap<Int, CardProfile>,
        profileIds: HashMap<String, Int>
    ) {
        // The key order is reread from preferences, so the key order passed in by callers never
        // reaches the adapter.
        val raw = ErrorLogger.getStringPref(
            SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionKey),
            0, "virtual-card-user-set", null
        )
        val keys = ArrayList<String>(if (raw != null) raw.split("|") else emptyList())
        val newCards = ArrayList<CardListItem>()
        // A card counts as new only when no cardItems value has the same number. Matched cards are
        // shown through their stored key instead.
        cards.forEach { card ->
            val found = cardItems.values.find { it.number == card.number }
            if (found == null) newCards.add(card)
        }
        // Status codes and flags are rebuilt from preferences on each call, so changes written by
        // other code show up here.
        val statusCodes = fetchStatusCodes(keys)
        val activeFlags = loadStaleFlags(keys)
        // Any difference in inputs or reloaded state counts as a change. The extra cards are
        // compared by size and containment, so a reorder with the same elements counts as
        // unchanged.
        val changed = newVisualInfo != this.visualInfos ||
                cardItems != this.cardItems ||
                keys != this.cardKeys ||
                statusCodes != this.statusCodes ||
                activeFlags != this.activeFlags ||
                selectedFlags != this.selectedFlags ||
                details != this.details ||
                cards.size != this.newCards.size ||
                this.extraCards.size != extraCards.size ||
                !this.extraCards.containsAll(extraCards) ||
                colorMap != this.colorMap ||
                profileMap != this.profileMap ||
                profileIds != this.profileIds
        // All fields are replaced together and indices are recomputed before notifying, so binding
        // never mixes old and new maps.
        if (changed) {
            this.visualInfos = newVisualInfo
            this.cardItems = cardItems
            this.profileIds = profileIds
            this.colorMap = colorMap
            this.profileMap = profileMap
            this.cardKeys = keys
            this.statusCodes = statusCodes
            this.details = details
            this.newCards = newCards
            this.extraCards = extraCards
            this.activeFlags = activeFlags
            this.selectedFlags = selectedFlags
            recomputeIndices(keys)
            notifyDataSetChanged()
        }
    }

    /**
     * Only the keys and their status maps are refreshed. The other maps keep their values, and no
     * notify is sent, so a caller outside init must refresh the list itself.
     */
    fun loadCards() {
        val raw = ErrorLogger.getStringPref(
            SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionKey),
            0, "virtual-card-user-set", null
        )
        val keys = ArrayList<String>(if (raw != null) raw.split("|") else emptyList())
        cardKeys = keys
        // Logs the full key list joined with "|".
        Logger2.log(AppUtils.logger, "CARD LIST", keys.joinToString("|"))
        statusCodes = fetchStatusCodes(cardKeys)
        activeFlags = loadStaleFlags(cardKeys)
        recomputeIndices(cardKeys)
    }
}
