/*
 * Feeds a RecyclerView with virtual card tiles, one per string key, drawn from lookup maps that
 * the owner hands in through updateCards. loadCards runs from init and builds the first key list
 * from stored preferences and the initial card items. updateCards later rebuilds the keys,
 * re-reads per-key status and staleness from preferences, and swaps in every map only when
 * something differs; it then notifies the list and onDataChanged. onBindViewHolder picks one of
 * three faces per key: the add-card tile, a plain card face, or a personalized face with photo and
 * name fields. It colors each face from profile colors or a palette, and the status and flag maps
 * decide whether a card shows as activating or with its detail panels.
 */
package app.cardlist

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import extensions.parseList
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import java.security.MessageDigest
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * allowAddNew gates the add-card tile only inside updateCards. initialCards seeds cardListItems,
 * and null counts as an empty list. useLocalCards switches the key source to the
 * "virtual-card-selected" preference and, in binding, makes the detail panels of non-activation
 * keys invisible.
 */
class VirtualCardListAdapter2(val context: Context,
                              private val allowAddNew:Boolean,
                              private val initialCards: List<CardListItem>?,
                              val useLocalCards: Boolean
) : RecyclerView.Adapter<CardDetailsViewHolder2>() {

    /**
     * Display info keyed by item key. A non-empty name here wins over the profile name as title,
     * and its color is a palette index used only when no profile color resolves.
     */
    private var visualInfos = HashMap<String, VirtualCardVisualInfo>()
    /**
     * Card list items keyed by item key. They supply the number that is abbreviated for display
     * and the expiry used by the plain face and as the perso expiry fallback.
     */
    private var cardsByKey = HashMap<String, CardListItem>()
    /**
     * Personalization details per item key. An entry here, or in persoImages, switches the tile to
     * the personalized face, and its fields supply the name lines and an optional expiry.
     */
    private var persoDetails = HashMap<String, PCardInfoDetail>()
    /**
     * Photo data per item key, decoded with Base64Util.decode and drawn with 15 dp rounded
     * corners. An undecodable or empty value hides the photo view.
     */
    private var persoImages = HashMap<String, String>()

    /**
     * Ordered keys, one per list position: "new" for the add-card tile, "activate_" plus a card
     * number for cards still to be activated, or keys read from preferences. loadCards sets it
     * during init, so getItemCount never sees it uninitialized.
     */
    lateinit var itemList: List<String>
    /**
     * Stored status per key from buildStatusCodes. Only exactly 200 lets a card pass the ready
     * test in binding, and a key whose lookup threw is absent, which also fails that test.
     */
    var statusCodes = HashMap<String,Int>()
    /**
     * Holds buildStaleFlags results: true when the stored status time is 48 hours or more from
     * now. detailedError exposes this same map, and a true entry makes the card show as
     * activating.
     */
    private var activationFlags = HashMap<String,Boolean>()
    /**
     * Filled from the freeCards argument of updateCards and empty until then. A true entry makes
     * the card show as activating, the same as a stale flag.
     */
    private var staleFlags = HashMap<String,Boolean>()

    /**
     * Card items that activation keys are built from and matched against in binding. loadCards
     * turns every one into an "activate_" key; updateCards does so only for those whose number is
     * missing from its cards map.
     */
    private var cardListItems = initialCards ?: emptyList()
    /**
     * Card colors by color id. A key reaches them through the chain key → profileIds → profile id
     * → profilesById → profile color id → CardColor.
     */
    private var colorsById = HashMap<Int, CardColor>()
    private var profilesById = HashMap<Int, CardProfile>()
    /**
     * Maps an item key to its profile id, the first link of the color and title lookups. A missing
     * entry makes the lookups yield null and the default title and palette color apply.
     */
    private var profileIds = HashMap<String, Int>()
    /**
     * Whether the add-card tile may be appended. It is true from construction until updateCards
     * passes another value.
     */
    private var showNewCard = true

    /**
     * Callbacks set by the owner. The view holder and click listeners receive this adapter; of
     * these, the methods shown here invoke only onDataChanged, with Unit, after a real data
     * change.
     */
    var onCardSelected:((Any) -> Unit)? = null
    var onNewCardClick:((Any) -> Unit)? = null
    var onActivateClick:((Any) -> Unit)? = null
    var onDetailsClick:((Any) -> Unit)? = null
    var onDataChanged:((Any) -> Unit)? = null
    var onLogoClick:((Any) -> Unit)? = null

    /**
     * Runs after all property initializers above it, so loadCards sees cardListItems taken from
     * initialCards and showNewCard set to true. itemList must be set here before the RecyclerView
     * asks for a count.
     */
    init {
        loadCards()
    }

    /**
     * Counts every key, including the add-card tile and all activation keys.
     */
    override fun getItemCount() = itemList.size

    /**
     * Accepts exactly three or six hex digits with no leading '#': "fa0" and "FFAA00" match, while
     * "ffaa00cc" and "#fa0" do not. A non-match sends the artwork to the image-decoding path
     * during binding.
     */
    private fun isHexColor(s:String):Boolean {
        val pattern = Pattern.compile("^(?:[0-9a-fA-F]{3}){1,2}$")
        return pattern.matcher(s).matches()
    }

    /**
     * Reports whether the stored status time for a card key lies 48 hours or more away from now,
     * measured from midnight of the stored day. A missing or zero time means not stale. Exceptions
     * from hashing propagate to buildStaleFlags, which then leaves the key out.
     */
    private fun isStatusStale(vid: String): Boolean {

        // The preference file is chosen by region group and current language, so changing either
        // reads a different set of card data. Every preference read in this class uses the same
        // naming.
        val storageKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.currentLanguage)

        // The key is SHA-256 hashed with the "SC" provider and Base64 encoded, so the preference
        // name carries a digest instead of the raw key. getInstance throws if that provider is not
        // available.
        val cardHash = Base64Util.encode(MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.toBytes(vid)))
        val settingsDate = "virtual-card-status-time-$cardHash"

        // getLong returns the 0L default when the entry is missing, and the check below treats
        // that as never updated.
        val lastUpdate = App.appContext().getSharedPreferences(storageKey, 0).getLong(settingsDate, 0L)
        if (lastUpdate > 0) {
            // Truncating to local midnight makes the window depend on the day of the update, not
            // its hour. An update at 23:59 becomes 00:00 of that day, so it turns stale 48 hours
            // after that midnight, only about 24 hours after the update itself.
            val lastUpdateCalendar = Calendar.getInstance().apply {
                timeInMillis = lastUpdate
                // Ставим время на полночь, чтобы сравнивать только даты
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // abs means a stored time 48 hours or more in the future also counts as stale. An
            // update made earlier today gives a diff under 24 hours and is never stale.
            val diff = System.currentTimeMillis() - lastUpdateCalendar.timeInMillis
            if (abs(diff) >= TimeUnit.HOURS.toMillis(48)) return true
        }
        return false
    }

    /**
     * Reads the stored status for each key under a preference name built from the same key digest
     * that isStatusStale uses. Keys whose lookup throws are left out of the map, so indexing it
     * later yields null for them.
     */
    private fun buildStatusCodes(list: List<String>): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        for (n in list) {
            try {
                val cardHash = Base64Util.encode(MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.toBytes(n)))
                val storageKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.currentLanguage)
                // "virtual-card-status-" plus the digest. The -1 default marks a missing entry.
                val status = App.appContext().getSharedPreferences(storageKey, 0).getInt("virtual-card-status-$cardHash", -1)
                // A missing entry (-1) or 0 becomes 1, and any other value is kept as is. For
                // example, a stored 200 stays 200, and a stored 404 stays 404 and fails the ready
                // test.
                map[n] = when (status) {
                    -1, 0 -> 1
                    else -> status
                }
            } catch (_: Exception) {}
        }
        return map
    }

    /**
     * Maps each key to isStatusStale. A key whose check throws is omitted; looking it up then
     * yields null, which the binding tests treat like false.
     */
    private fun buildStaleFlags(list: List<String>): HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        for (n in list) {
            try {
                map[n] = isStatusStale(n)
            } catch (_: Exception) {}
        }
        return map
    }

    /**
     * Returns the key at itemIndex, or "new" for any index outside itemList. A caller holding an
     * outdated position therefore gets the add-card key instead of an exception.
     */
    fun getCardKey(itemIndex: Int): String {
        return try { itemList[itemIndex] } catch (_: Exception) { "new" }
    }

    /**
     * Chooses a face from the key. "new" shows only the add-card tile. "activate_" keys try a
     * plain face built from cardListItems and otherwise fall back to the stored-data faces. Other
     * keys show the personalized face when perso details or an image exist, else the plain face.
     * Holders are reused, so each branch sets the visibility of the layouts it depends on.
     */
    override fun onBindViewHolder(holder: CardDetailsViewHolder2, position: Int) {
        // This branch only swaps layouts; the card views keep whatever an earlier binding left in
        // them, since they are hidden.
        if (itemList[position] == "new") {
            holder.cardLayout.visibility = View.GONE
            holder.newCardLayout.visibility = View.VISIBLE
            holder.persoLayout.visibility = View.GONE
        } else {
            // Shared setup for every card key: logo drawables, logo and number placement from
            // named dimensions, light gray backgrounds, and the default ornament and title. The
            // branches below then override these per card.
            holder.logoImage.visibility = View.VISIBLE
            holder.logoImage.setImageResource(
                SecureSettings.getDrawableId(
                    6,
                    "logo_virtcard",
                    null,
                    false
                )
            )
            (holder.logoImage.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
                SecureSettings.getDimensionByName("virtualCardLogoWidthPercent")

            (holder.logoImage.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                SecureSettings.getDimensionByName("virtualCardLogoVerticalBias")

            (holder.logoImage.layoutParams as ConstraintLayout.LayoutParams).horizontalBias =
                SecureSettings.getDimensionByName("virtualCardLogoHorizontalBias")

            // The LayoutParams were changed in place, so requestLayout is needed for the new width
            // percent and biases to be measured again.
            holder.logoImage.requestLayout()

            (holder.numberView.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                SecureSettings.getDimensionByName("virtualCardNumberVerticalBias")

            holder.numberView.requestLayout()
            holder.persoCardView.setCardBackgroundColor(Color.LTGRAY)
            holder.cardView.setCardBackgroundColor(Color.LTGRAY)
            holder.cardOrnamentImage.setImageResource(
                SecureSettings.getDrawableId(
                    6,
                    "img_card_ornament",
                    null,
                    false
                )
            )

            // The default title, replaced below by a non-empty profile or visualInfos name when
            // one exists.
            holder.titleView.text = context.getString(R.string.btn_virtual_card)
            holder.persoLogoImage.setImageResource(
                SecureSettings.getDrawableId(
                    6,
                    "logo_virtcard",
                    null,
                    false
                )
            )

            (holder.persoLogoImage.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
                SecureSettings.getDimensionByName("virtualCardLogoWidthPercent")
            (holder.persoLogoImage.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                SecureSettings.getDimensionByName("virtualCardLogoVerticalBias")
            (holder.persoLogoImage.layoutParams as ConstraintLayout.LayoutParams).horizontalBias =
                SecureSettings.getDimensionByName("virtualCardLogoHorizontalBias")
            holder.persoLogoImage.requestLayout()

            (holder.persoNumberView.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                SecureSettings.getDimensionByName("virtualCardNumberVerticalBias")

            holder.persoNumberView.requestLayout()

            // The activation path keys off this prefix alone; the rest of the key is matched
            // against card numbers below.
            val isActivate = itemList[position].startsWith("activate_")

            if (isActivate) {
                try {
                    // Takes the first item whose number occurs anywhere in the key; for example,
                    // key "activate_1234" matches number "1234". If nothing matches, first throws,
                    // the empty catch swallows it, and control falls through to the stored-data
                    // faces below.
                    val cardListItem = cardListItems.first { item -> itemList[position].contains(item.number) }
                    holder.titleView.text = context.getString(R.string.btn_virtual_card)

                    try {
                        val profile = profilesById[cardListItem.profile]
                        // profile?.name?.isEmpty() != false is true when the profile, its name or
                        // the name's text is missing. The default title is kept unless a non-empty
                        // name exists.
                        if (profile?.name?.isEmpty() != false) {
                            holder.titleView.text = context.getString(R.string.btn_virtual_card)
                        } else {
                            holder.titleView.text = profile?.name
                        }
                    } catch (_: Exception) {
                        holder.titleView.text = context.getString(R.string.btn_virtual_card)
                    }

                    // On this face the abbreviated number is shown as it is, with no pending-text
                    // substitute.
                    val pci = SecureSettings.abbreviate(cardListItem.number)

                    try {
                        // finds color in colors map
                        val profile = profilesById[cardListItem.profile]
                        // Resolves the background. With no CardColor, the first palette entry is
                        // used. An empty artwork uses default, a hex artwork is parsed with "#"
                        // prepended, and any other artwork is decoded as image data for the
                        // ornament. A three-digit artwork such as "fa0" passes isHexColor, but
                        // Color.parseColor accepts only six or eight digits, so its catch falls
                        // back to default.
                        val colorId = profile?.color?.id
                        val color = if (colorId != null) {
                            colorsById[colorId]
                        } else {
                            null
                        }

                        // This path does not consult the visualInfos palette index; a missing
                        // color always gives the first entry of "virtual_card_colors".
                        if (color == null) {
                            holder.cardView.setCardBackgroundColor(SecureSettings.getIntArrayByName("virtual_card_colors")[0])
                        } else {
                            // tries to set artwork color using hex
                            val hexColor = color.artwork
                            if (hexColor.isNullOrEmpty()) {
                                holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                            } else if (isHexColor(hexColor)) {
                                try {
                                    holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.artwork))
                                } catch (_: Exception) {
                                    holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                }
                            } else {
                                // tries to set image
                                val imageDec = Base64Util.decode(color.artwork)
                                if (imageDec.isEmpty()) {
                                    holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                } else {
                                    try {
                                        // decodeByteArray returns null for bytes it cannot read.
                                        // The !! then throws, and the catch uses the default color
                                        // and leaves the ornament unchanged.
                                        val bmp = BitmapFactory.decodeByteArray(imageDec, 0, imageDec.size)
                                        // A decoded image replaces the ornament, scaled by
                                        // roundedBitmap with a 0 dp radius argument, and the logo
                                        // is hidden so only the artwork shows.
                                        holder.cardOrnamentImage.setImageDrawable(BitmapDrawable(context.resources, AppUtils.roundedBitmap(bmp!!, AppUtils.dpToPx(0))))
                                        holder.logoImage.visibility = View.INVISIBLE
                                    } catch (_: Exception) {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                        // Any exception in the color lookup ends here with the first palette
                        // color, including a bad default hex thrown from one of the inner catches.
                        holder.cardView.setCardBackgroundColor(SecureSettings.getIntArrayByName("virtual_card_colors")[0])
                    }

                    // Cards shown on this path always appear as activating, whatever the status
                    // codes or flags say.
                    holder.setActivating(true)
                    holder.setExpiry(cardListItem.expdate)

                    holder.numberView.text = pci
                    holder.newCardLayout.visibility = View.GONE
                    holder.persoLayout.visibility = View.GONE
                    holder.cardLayout.visibility = View.VISIBLE
                    // The number row gets a CardDetailClickListener bound to this card item, not a
                    // position-based ItemClickListener.
                    holder.numberRow.setOnClickListener(CardDetailClickListener(this, cardListItem))
                    holder.persoPanel.visibility = View.GONE
                    // The early return keeps the stored-data faces below from running for a
                    // matched activation key.
                    return
                } catch (_: Exception) {}

                // the activation card could not be shown, falls back to the stored card views
                val persoDetail = persoDetails[itemList[position]]
                val persoImage = persoImages[itemList[position]]

                // With neither perso details nor a photo, the plain face is shown.
                if (persoDetail == null && persoImage == null) {
                    AppUtils.logger.log("PERSOINFO", "IS NOT PERSO")
                    holder.persoLayout.visibility = View.GONE

                    val info = visualInfos[itemList[position]]

                    val infoName = info?.name

                    // The profile name is the title candidate. An empty or missing name, or any
                    // lookup error, yields the default string, and a non-empty visualInfos name on
                    // the next line still wins over it.
                    val cardName = try{profilesById[profileIds[itemList[position]]]?.name?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.btn_virtual_card)} catch (_: Exception) {context.getString(R.string.btn_virtual_card)}

                    holder.titleView.text = infoName?.takeIf { it.isNotEmpty() } ?: cardName

                    // abbreviate receives null when the key has no card item. When its result is
                    // null or empty, the number row shows the pending text.
                    val pci = SecureSettings.abbreviate(cardsByKey[itemList[position]]?.number)

                    holder.cardOrnamentImage.setImageResource(
                        SecureSettings.getDrawableId(
                            6,
                            "img_card_ornament",
                            null,
                            false
                        )
                    )

                    // The ornament and logo are reset because an earlier binding of this holder
                    // may have replaced the ornament with artwork and hidden the logo.
                    holder.logoImage.visibility = View.VISIBLE

                    try {
                        // finds color in colors map
                        val profile = profilesById[profileIds[itemList[position]]]
                        val colorId = profile?.color?.id
                        val color = if (colorId != null) {
                            colorsById[colorId]
                        } else {
                            null
                        }

                        if (color == null) {
                            // Palette fallback: the visualInfos index is used only when it lies
                            // between 1 and size-1. With five palette colors, 3 picks colors[3],
                            // while 0, a negative value or 7 pick colors[0].
                            val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                            val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                            holder.cardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                        } else {
                            // tries to set artwork color using hex
                            val hexColor = color.artwork
                            if (hexColor.isNullOrEmpty()) {
                                holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                            } else {
                                if (isHexColor(hexColor)) {
                                    try {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.artwork))
                                    } catch (_: Exception) {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                    }
                                } else {
                                    // tries to set image
                                    val imageDec = Base64Util.decode(color.artwork)
                                    if (imageDec.isEmpty()) {
                                        holder.cardView.setCardBackgroundColor(
                                            Color.parseColor(
                                                "#" + color.default
                                            )
                                        )
                                    } else {
                                        try {
                                            val bmp = BitmapFactory.decodeByteArray(
                                                imageDec,
                                                0,
                                                imageDec.size
                                            )
                                            holder.cardOrnamentImage.setImageDrawable(
                                                BitmapDrawable(
                                                    context.resources,
                                                    AppUtils.roundedBitmap(
                                                        bmp!!,
                                                        AppUtils.dpToPx(0)
                                                    )
                                                )
                                            )
                                            holder.logoImage.visibility = View.INVISIBLE
                                        } catch (_: Exception) {
                                            holder.cardView.setCardBackgroundColor(
                                                Color.parseColor(
                                                    "#" + color.default
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                        val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                        holder.cardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                    }

                    // A card counts as ready only when all four hold: its staleFlags entry is not
                    // true, the abbreviated number is non-empty, the stored status is exactly 200,
                    // and its activationFlags entry is not true. Otherwise it shows as activating.
                    // A missing flag entry acts like false, and a missing status acts like not
                    // 200.
                    val isActivatingPerso = !(staleFlags[itemList[position]] != true && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true))
                    holder.setActivating(isActivatingPerso)
                    holder.setExpiry(cardsByKey[itemList[position]]?.expdate)
                    // A card without a number shows the pending string instead.
                    holder.numberView.text = pci?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.pending)

                    holder.newCardLayout.visibility = View.GONE
                    holder.cardLayout.visibility = View.VISIBLE
                    // The last argument records which binding path built the listener: 1 and 3
                    // come from the plain face, 0 and 2 from the personalized face, and 0 and 1
                    // from the activation fallback.
                    holder.numberRow.setOnClickListener(ItemClickListener(pci, this, position, 1))

                    // Uses the same four conditions as isActivatingPerso, so the perso panel is
                    // visible only for a ready card and hidden while activating.
                    val persoButton = !(
                            (staleFlags[itemList[position]] != true) && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true)
                            )
                    holder.persoPanel.visibility = if (persoButton) View.GONE else View.VISIBLE
                    // Ends binding here, so the personalized code below runs only when perso data
                    // exists.
                    return
                }

                // Personalized face for an activation key that matched no card item. It fills the
                // title, ornament, number, photo, name lines, expiry and color in that order.
                AppUtils.logger.log("PERSOINFO", "IS PERSO")
                holder.cardLayout.visibility = View.GONE
                holder.persoLayout.visibility = View.VISIBLE
                val info = visualInfos[itemList[position]]

                val infoName = info?.name

                val cardName = try{profilesById[profileIds[itemList[position]]]?.name?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.btn_virtual_card)} catch (_: Exception) {context.getString(R.string.btn_virtual_card)}

                AppUtils.logger.log("PERSOINFO", "SET TITLE")
                holder.persoTitleView.text = infoName?.takeIf { it.isNotEmpty() } ?: cardName

                val cti = "img_card_ornament"
                holder.ornamentImage.setImageResource(
                    SecureSettings.getDrawableId(
                        6,
                        cti,
                        null,
                        false
                    )
                )

                AppUtils.logger.log("PERSOINFO", "SET COLOR")

                // Unlike the plain face, the number is shown as it is, even when null or empty.
                val pci = SecureSettings.abbreviate(cardsByKey[itemList[position]]?.number)

                AppUtils.logger.log("PERSOINFO", "SET NUMBER")
                holder.persoNumberView.text = pci

                // On this face the click listener is attached to the perso button rather than the
                // number row.
                holder.persoButton.setOnClickListener(ItemClickListener(pci, this, position, 0))

                AppUtils.logger.log("PERSOINFO", "SET IMAGE")
                holder.photoImage.visibility = View.VISIBLE

                // Decoding errors give null, so a bad image string only hides the photo view.
                val imgData = try {persoImage?.let { Base64Util.decode(it) }} catch (_: Exception) {null}
                if (imgData != null && imgData.isNotEmpty()) {
                    try {
                        // Photos get 15 dp rounded corners. A null bitmap makes the !! throw, and
                        // the photo is hidden.
                        val bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)
                        holder.photoImage.setImageBitmap(
                            AppUtils.roundedBitmap(bmp!!, AppUtils.dpToPx(15))
                        )
                    } catch (_: Exception) {
                        holder.photoImage.visibility = View.GONE
                    }
                } else {
                    holder.photoImage.visibility = View.GONE
                }

                val isActivatingPerso = !(staleFlags[itemList[position]] != true && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true))
                holder.setActivating(isActivatingPerso)
                holder.setExpiry(cardsByKey[itemList[position]]?.expdate)

                holder.newCardLayout.visibility = View.GONE
                holder.persoLayout.visibility = View.VISIBLE
                holder.cardLayout.visibility = View.GONE

                // Name lines get 10 dp of left padding only while the photo is visible; without
                // the photo they start at zero.
                if (holder.photoImage.visibility == View.GONE) {
                    holder.firstNameView.setPadding(0, 0, 0, 0)
                    holder.middleNameView.setPadding(0, 0, 0, 0)
                    holder.lastNameView.setPadding(0, 0, 0, 0)
                } else {
                    holder.firstNameView.setPadding(AppUtils.dpToPx(10), 0, 0, 0)
                    holder.middleNameView.setPadding(AppUtils.dpToPx(10), 0, 0, 0)
                    holder.lastNameView.setPadding(AppUtils.dpToPx(10), 0, 0, 0)
                }

                // A non-empty expiry from the perso details wins and is passed with true.
                // Otherwise the card item's expiry is passed with false.
                if (!persoDetail?.expdate.isNullOrEmpty()) {
                    holder.setPersoExpiry(persoDetail?.expdate, true)
                } else {
                    holder.setPersoExpiry(cardsByKey[itemList[position]]?.expdate, false)
                }

                // name + lastname + logo containers
                val firstName = persoDetail?.fields?.find { it.label == "name_first" }?.value
                // Each name comes from the first field with the matching label. A missing or empty
                // value hides that line.
                val middleName = persoDetail?.fields?.find { it.label == "name_middle" }?.value
                val lastName = persoDetail?.fields?.find { it.label == "name_last" }?.value

                if (!firstName.isNullOrEmpty()) {
                    holder.firstNameView.visibility = View.VISIBLE
                    holder.firstNameView.text = firstName
                } else {
                    holder.firstNameView.visibility = View.GONE
                }

                if (!middleName.isNullOrEmpty()) {
                    holder.middleNameView.visibility = View.VISIBLE
                    holder.middleNameView.text = middleName
                } else {
                    holder.middleNameView.visibility = View.GONE
                }

                if (!lastName.isNullOrEmpty()) {
                    holder.lastNameView.visibility = View.VISIBLE
                    holder.lastNameView.text = lastName
                } else {
                    holder.lastNameView.visibility = View.GONE
                }

                // The perso logo shows only on a face with no photo and no name lines. The color
                // step below can still hide it when artwork becomes the ornament, so this decision
                // must stay before that step.
                if (
                    (holder.photoImage.visibility == View.GONE)
                    && (holder.firstNameView.visibility == View.GONE)
                    && (holder.middleNameView.visibility == View.GONE)
                    && (holder.lastNameView.visibility == View.GONE)
                ) {
                    holder.persoLogoImage.visibility = View.VISIBLE
                } else {
                    holder.persoLogoImage.visibility = View.INVISIBLE
                }

                // Same color resolution as on the plain face, applied to persoCardView and
                // ornamentImage, with the visualInfos palette index as fallback.
                try {
                    // finds color in colors map
                    val profile = profilesById[profileIds[itemList[position]]]
                    val colorId = profile?.color?.id
                    val color = if (colorId != null) {
                        colorsById[colorId]
                    } else {
                        null
                    }

                    if (color == null) {
                        val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                        holder.persoCardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                    } else {
                        // tries to set artwork color using hex
                        val hexColor = color.artwork
                        if (hexColor.isNullOrEmpty()) {
                            holder.persoCardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                        } else {
                            if (isHexColor(hexColor)) {
                                try {
                                    holder.persoCardView.setCardBackgroundColor(Color.parseColor("#" + color.artwork))
                                } catch (_: Exception) {
                                    holder.persoCardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                }
                            } else {
                                // tries to set image
                                val imageDec = Base64Util.decode(color.artwork)
                                if (imageDec.isEmpty()) {
                                    holder.persoCardView.setCardBackgroundColor(
                                        Color.parseColor(
                                            "#" + color.default
                                        )
                                    )
                                } else {
                                    try {
                                        val bmp = BitmapFactory.decodeByteArray(imageDec, 0, imageDec.size)
                                        holder.ornamentImage.setImageDrawable(
                                            BitmapDrawable(
                                                context.resources,
                                                AppUtils.roundedBitmap(bmp!!, AppUtils.dpToPx(0))
                                            )
                                        )
                                        holder.persoLogoImage.visibility = View.INVISIBLE
                                    } catch (_: Exception) {
                                        holder.persoCardView.setCardBackgroundColor(
                                            Color.parseColor(
                                                "#" + color.default
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                    val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                    holder.persoCardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                }

                // The details panel uses the same ready test: hidden while the card is activating,
                // shown once it is ready.
                val isActivatingLogo = !(staleFlags[itemList[position]] != true && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true))
                holder.detailsPanel.visibility = if (isActivatingLogo) View.GONE else View.VISIBLE

                // The fields panel shows only inside a visible details panel and only when the
                // field list is non-empty.
                if (holder.detailsPanel.visibility == View.VISIBLE && persoDetail?.fields != null) {
                    val fieldsList = persoDetail!!.fields!!
                    holder.fieldsPanel.visibility = if (fieldsList.isEmpty()) View.GONE else View.VISIBLE
                } else {
                    holder.fieldsPanel.visibility = View.GONE
                }
            } else {
                // Non-activation keys get the same plain and personalized faces as the fallback
                // above, with listener codes 3 and 2 instead of 1 and 0.
                val persoDetail = persoDetails[itemList[position]]
                val persoImage = persoImages[itemList[position]]
                // An entry in either map selects the personalized face, even when that entry is an
                // empty image string.
                val persoInfo = ((persoDetail != null) || (persoImage != null))

                if (!persoInfo) {
                    AppUtils.logger.log("PERSOINFO", "IS NOT PERSO")
                    holder.persoLayout.visibility = View.GONE

                    val info = visualInfos[itemList[position]]

                    val infoName = info?.name

                    val cardName = try{profilesById[profileIds[itemList[position]]]?.name?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.btn_virtual_card)} catch (_: Exception) {context.getString(R.string.btn_virtual_card)}

                    holder.titleView.text = infoName?.takeIf { it.isNotEmpty() } ?: cardName

                    // The plain face for a stored key follows the same steps as the activation
                    // fallback, including the palette-index fallback and the pending text for a
                    // missing number.
                    val pci = SecureSettings.abbreviate(cardsByKey[itemList[position]]?.number)

                    holder.cardOrnamentImage.setImageResource(
                        SecureSettings.getDrawableId(
                            6,
                            "img_card_ornament",
                            null,
                            false
                        )
                    )

                    holder.logoImage.visibility = View.VISIBLE

                    try {
                        // finds color in colors map
                        val profile = profilesById[profileIds[itemList[position]]]
                        val colorId = profile?.color?.id
                        val color = if (colorId != null) {
                            colorsById[colorId]
                        } else {
                            null
                        }

                        if (color == null) {
                            val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                            val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                            holder.cardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                        } else {
                            // tries to set artwork color using hex
                            val hexColor = color.artwork
                            if (hexColor.isNullOrEmpty()) {
                                holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                            } else {
                                if (isHexColor(hexColor)) {
                                    try {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.artwork))
                                    } catch (_: Exception) {
                                        holder.cardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                    }
                                } else {
                                    // tries to set image
                                    val imageDec = Base64Util.decode(color.artwork)
                                    if (imageDec.isEmpty()) {
                                        holder.cardView.setCardBackgroundColor(
                                            Color.parseColor(
                                                "#" + color.default
                                            )
                                        )
                                    } else {
                                        try {
                                            val bmp = BitmapFactory.decodeByteArray(
                                                imageDec,
                                                0,
                                                imageDec.size
                                            )
                                            holder.cardOrnamentImage.setImageDrawable(
                                                BitmapDrawable(
                                                    context.resources,
                                                    AppUtils.roundedBitmap(
                                                        bmp!!,
                                                        AppUtils.dpToPx(0)
                                                    )
                                                )
                                            )
                                            holder.logoImage.visibility = View.INVISIBLE
                                        } catch (_: Exception) {
                                            holder.cardView.setCardBackgroundColor(
                                                Color.parseColor(
                                                    "#" + color.default
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                        val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                        holder.cardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                    }

                    val isActivatingPerso = !(staleFlags[itemList[position]] != true && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true))
                    holder.setActivating(isActivatingPerso)
                    holder.setExpiry(cardsByKey[itemList[position]]?.expdate)
                    holder.numberView.text = pci?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.pending)

                    holder.newCardLayout.visibility = View.GONE
                    holder.cardLayout.visibility = View.VISIBLE
                    holder.numberRow.setOnClickListener(ItemClickListener(pci, this, position, 3))

                    val persoButton = !(
                            (staleFlags[itemList[position]] != true) && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true)
                            )
                    holder.persoPanel.visibility = if (persoButton) View.GONE else View.VISIBLE
                } else {
                    // Personalized face for a stored key; its steps and ordering match the
                    // activation fallback above.
                    AppUtils.logger.log("PERSOINFO", "IS PERSO")
                    holder.cardLayout.visibility = View.GONE
                    holder.persoLayout.visibility = View.VISIBLE
                    val info = visualInfos[itemList[position]]

                    val infoName = info?.name

                    val cardName = try{profilesById[profileIds[itemList[position]]]?.name?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.btn_virtual_card)} catch (_: Exception) {context.getString(R.string.btn_virtual_card)}

                    AppUtils.logger.log("PERSOINFO", "SET TITLE")
                    holder.persoTitleView.text = infoName?.takeIf { it.isNotEmpty() } ?: cardName

                    val cti = "img_card_ornament"
                    holder.ornamentImage.setImageResource(
                        SecureSettings.getDrawableId(
                            6,
                            cti,
                            null,
                            false
                        )
                    )

                    AppUtils.logger.log("PERSOINFO", "SET COLOR")

                    val pci = SecureSettings.abbreviate(cardsByKey[itemList[position]]?.number)

                    AppUtils.logger.log("PERSOINFO", "SET NUMBER")
                    holder.persoNumberView.text = pci

                    holder.persoButton.setOnClickListener(ItemClickListener(pci, this, position, 2))

                    AppUtils.logger.log("PERSOINFO", "SET IMAGE")
                    holder.photoImage.visibility = View.VISIBLE

                    val imgData = try {persoImage?.let { Base64Util.decode(it) }} catch (_: Exception) {null}
                    if (imgData != null && imgData.isNotEmpty()) {
                        try {
                            val bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)
                            holder.photoImage.setImageBitmap(
                                AppUtils.roundedBitmap(bmp!!, AppUtils.dpToPx(15))
                            )
                        } catch (_: Exception) {
                            holder.photoImage.visibility = View.GONE
                        }
                    } else {
                        holder.photoImage.visibility = View.GONE
                    }

                    val isActivatingPerso = !(staleFlags[itemList[position]] != true && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true))
                    holder.setActivating(isActivatingPerso)
                    holder.setExpiry(cardsByKey[itemList[position]]?.expdate)

                    holder.newCardLayout.visibility = View.GONE
                    holder.persoLayout.visibility = View.VISIBLE
                    holder.cardLayout.visibility = View.GONE

                    if (holder.photoImage.visibility == View.GONE) {
                        holder.firstNameView.setPadding(0, 0, 0, 0)
                        holder.middleNameView.setPadding(0, 0, 0, 0)
                        holder.lastNameView.setPadding(0, 0, 0, 0)
                    } else {
                        holder.firstNameView.setPadding(AppUtils.dpToPx(10), 0, 0, 0)
                        holder.middleNameView.setPadding(AppUtils.dpToPx(10), 0, 0, 0)
                        holder.lastNameView.setPadding(AppUtils.dpToPx(10), 0, 0, 0)
                    }

                    if (!persoDetail?.expdate.isNullOrEmpty()) {
                        holder.setPersoExpiry(persoDetail?.expdate, true)
                    } else {
                        holder.setPersoExpiry(cardsByKey[itemList[position]]?.expdate, false)
                    }

                    // name + lastname + logo containers
                    val firstName = persoDetail?.fields?.find { it.label == "name_first" }?.value
                    val middleName = persoDetail?.fields?.find { it.label == "name_middle" }?.value
                    val lastName = persoDetail?.fields?.find { it.label == "name_last" }?.value

                    if (!firstName.isNullOrEmpty()) {
                        holder.firstNameView.visibility = View.VISIBLE
                        holder.firstNameView.text = firstName
                    } else {
                        holder.firstNameView.visibility = View.GONE
                    }

                    if (!middleName.isNullOrEmpty()) {
                        holder.middleNameView.visibility = View.VISIBLE
                        holder.middleNameView.text = middleName
                    } else {
                        holder.middleNameView.visibility = View.GONE
                    }

                    if (!lastName.isNullOrEmpty()) {
                        holder.lastNameView.visibility = View.VISIBLE
                        holder.lastNameView.text = lastName
                    } else {
                        holder.lastNameView.visibility = View.GONE
                    }

                    if (
                        (holder.photoImage.visibility == View.GONE)
                        && (holder.firstNameView.visibility == View.GONE)
                        && (holder.middleNameView.visibility == View.GONE)
                        && (holder.lastNameView.visibility == View.GONE)
                    ) {
                        holder.persoLogoImage.visibility = View.VISIBLE
                    } else {
                        holder.persoLogoImage.visibility = View.INVISIBLE
                    }

                    try {
                        // finds color in colors map
                        val profile = profilesById[profileIds[itemList[position]]]
                        val colorId = profile?.color?.id
                        val color = if (colorId != null) {
                            colorsById[colorId]
                        } else {
                            null
                        }

                        if (color == null) {
                            val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                            val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                            holder.persoCardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                        } else {
                            // tries to set artwork color using hex
                            val hexColor = color.artwork
                            if (hexColor.isNullOrEmpty()) {
                                holder.persoCardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                            } else {
                                if (isHexColor(hexColor)) {
                                    try {
                                        holder.persoCardView.setCardBackgroundColor(Color.parseColor("#" + color.artwork))
                                    } catch (_: Exception) {
                                        holder.persoCardView.setCardBackgroundColor(Color.parseColor("#" + color.default))
                                    }
                                } else {
                                    // tries to set image
                                    val imageDec = Base64Util.decode(color.artwork)
                                    if (imageDec.isEmpty()) {
                                        holder.persoCardView.setCardBackgroundColor(
                                            Color.parseColor(
                                                "#" + color.default
                                            )
                                        )
                                    } else {
                                        try {
                                            val bmp = BitmapFactory.decodeByteArray(imageDec, 0, imageDec.size)
                                            holder.ornamentImage.setImageDrawable(
                                                BitmapDrawable(
                                                    context.resources,
                                                    AppUtils.roundedBitmap(bmp!!, AppUtils.dpToPx(0))
                                                )
                                            )
                                            holder.persoLogoImage.visibility = View.INVISIBLE
                                        } catch (_: Exception) {
                                            holder.persoCardView.setCardBackgroundColor(
                                                Color.parseColor(
                                                    "#" + color.default
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                        val colorIndex = visualInfos[itemList[position]]?.color ?: 0
                        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                        holder.persoCardView.setCardBackgroundColor(if (colorIndex > 0 && colorIndex < colors.size) colors[colorIndex] else colors[0])
                    }

                    val isActivatingLogo = !(staleFlags[itemList[position]] != true && (!pci.isNullOrEmpty()) && (statusCodes[itemList[position]] == 200) && (activationFlags[itemList[position]] != true))
                    holder.detailsPanel.visibility = if (isActivatingLogo) View.GONE else View.VISIBLE

                    // The same fields-panel rule as in the activation fallback, written as a
                    // single expression.
                    holder.fieldsPanel.visibility = if (holder.detailsPanel.visibility == View.VISIBLE && persoDetail != null && !persoDetail.fields.isNullOrEmpty()) View.VISIBLE else View.GONE
                }

                // With local cards, the three panels become INVISIBLE, keeping their space without
                // showing, whatever the ready test set above. This runs only for non-activation
                // keys, and any exception is ignored.
                try { if (useLocalCards) { holder.detailsPanel.visibility = View.INVISIBLE; holder.fieldsPanel.visibility = View.INVISIBLE; holder.persoPanel.visibility = View.INVISIBLE } } catch (_: Exception) { }
            }
        }
    }

    /**
     * Every row inflates the same layout, and this adapter does not override getItemViewType.
     * onBindViewHolder switches between the sub-layouts inside it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardDetailsViewHolder2 {
        // Inflated with attachToRoot false, as RecyclerView requires; the parent only supplies
        // layout params.
        val vi = LayoutInflater.from(parent.context).inflate(R.layout.item_virtual_card_details, parent, false)
        return CardDetailsViewHolder2 (this,vi)
    }

    /**
     * Replaces all data at once. It derives the new key list and per-key status and staleness from
     * preferences, then compares everything with the current state. Only on a difference does it
     * store the arguments, notify the whole list and call onDataChanged.
     */
    fun updateCards(visualInfo: HashMap<String, VirtualCardVisualInfo>,
                    cards: HashMap<String, CardListItem>,
                    freeCards: HashMap<String, Boolean>,
                    persoDetail: HashMap<String, PCardInfoDetail>,
                    persoImages: HashMap<String, String>,
                    colors: HashMap<Int, CardColor>,
                    profiles: HashMap<Int, CardProfile>,
                    profileIds: HashMap<String, Int>,
                    cardListItems: List<CardListItem>,
                    showNewCard: Boolean,
    ) {
        // With local cards, the key list is exactly the parsed "virtual-card-selected" preference,
        // with no activation keys and no add-card tile. getString returns the "" default when the
        // entry is absent.
        val newItemList = if (useLocalCards)  {
            val storageKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.currentLanguage)
            App.appContext().getSharedPreferences(storageKey, 0).getString("virtual-card-selected", "")!!.parseList()
        } else {
            val storageKey = SettingsKeys.getRegionalVCardGroupName(
                SecureSettings.getRegionGroup(),
                AppState.currentLanguage
            )
            // Stored user keys are separated by "|"; a missing entry gives an empty list.
            val userSet =
                App.appContext().getSharedPreferences(storageKey, 0).getString("virtual-card-user-set", null)
                    ?.split("|") ?: listOf()
            val userSetArrayList = userSet.toMutableList()
            // Activation keys are appended only for card items whose number matches no value in
            // cards. With cards holding numbers 111 and 222 and items 111, 222 and 333, only
            // "activate_333" is added, after the stored keys.
            val nonMatchedItems: List<CardListItem> = cardListItems.filter { cardListItem ->
                cards.values.none { it.number == cardListItem.number }
            }
            for (i in nonMatchedItems) {
                userSetArrayList.add("activate_" + i.number)
            }
            // The add-card tile appears only when issuing is allowed, allowAddNew is true and the
            // caller asks for it.
            if (FeatureFlags.canIssueCard() && allowAddNew && showNewCard) {
                userSetArrayList.add("new")
            }
            userSetArrayList
        }

        // Status and staleness are rebuilt on every call because they come from preferences, which
        // can change even when the arguments do not.
        val newStatusCodes = buildStatusCodes(newItemList)
        val newFreeFlags = buildStaleFlags(newItemList)

        // The maps and cardListItems are compared by content. newFreeFlags
        // is compared with activationFlags and freeCards with staleFlags, which matches the
        // assignments below.
        if (visualInfo == visualInfos
            && cards == cardsByKey
            && newItemList == itemList
            && newStatusCodes == statusCodes
            && newFreeFlags == activationFlags
            && freeCards == staleFlags
            && persoDetail == persoDetails
            && persoImages == this.persoImages
            && cardListItems == this.cardListItems
            && colors == colorsById
            && profiles == profilesById
            && profileIds == this.profileIds
            && this.showNewCard == showNewCard
            ) return
        // The maps are stored by reference, not copied. A caller that later mutates one and passes
        // the same object again compares equal to itself, so that change alone triggers no
        // refresh.
        visualInfos = visualInfo
        cardsByKey = cards
        this.persoDetails = persoDetail
        this.persoImages = persoImages
        this.profileIds = profileIds
        this.colorsById = colors
        this.profilesById = profiles
        itemList = newItemList
        statusCodes = newStatusCodes
        this.showNewCard = showNewCard
        this.cardListItems = cardListItems

        activationFlags = newFreeFlags
        staleFlags = freeCards
        // notifyDataSetChanged rebinds every visible row; no per-item difference is computed.
        notifyDataSetChanged()

        // Reached only after a real change, never when the early return above fires.
        onDataChanged?.invoke(Unit)
    }
    /**
     * Builds itemList from preferences and cardListItems, then fills statusCodes and
     * activationFlags for it. It leaves staleFlags and the lookup maps untouched and does not
     * notify the RecyclerView.
     */
    fun loadCards() {
        itemList = if (useLocalCards) {
            val storageKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.currentLanguage)
            App.appContext().getSharedPreferences(storageKey, 0).getString("virtual-card-selected", "")!!.parseList()
        } else {
            // Unlike updateCards, every card item becomes an "activate_" key, since no cards map
            // is checked, and the add-card tile depends only on canIssueCard and showNewCard.
            run { // tries to load stored data
                val storageKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.currentLanguage)
                val userSet = App.appContext().getSharedPreferences(storageKey, 0).getString("virtual-card-user-set", null)?.split("|") ?: listOf()
                val userSetArrayList = userSet.toMutableList()
                // Logs the stored keys before the activation keys and the add-card tile are
                // appended.
                AppUtils.logger.log("CARD LIST", userSetArrayList.joinToString("|"))
                for (i in cardListItems) {
                    userSetArrayList.add("activate_" + i.number)
                }
                if ((FeatureFlags.canIssueCard()) && (showNewCard)) {
                    userSetArrayList.add("new")
                }
                userSetArrayList
            }
        }
        statusCodes = buildStatusCodes(itemList)
        // Stale results go into activationFlags, the same map that detailedError returns.
        activationFlags = buildStaleFlags(itemList)
    }


    /** Cards whose stored status is out of date; their details do not open from a click. */
    val detailedError: HashMap<String, Boolean>
        get() = activationFlags
}
