/*
 * Shows a bottom sheet for restoring a virtual card, with a commission notice, a card preview and
 * a choose-card button. onCreateView inflates the sheet, asks the VirtualCardViewModel to load
 * cards, styles the preview from SecureSettings and observes cardsData. updateCard redraws the
 * preview from selectedCard, cardProfile and cardColor. It first resets to the default palette
 * colour and ornament, then applies a hex colour, a Base64 artwork bitmap or that fallback.
 * showCard forwards to updateCard, so both need the views bound in onCreateView.
 */
package app.ui

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.CardAmountFormatter
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.analytics2.Base64Util
import app.core.AppHelper
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.activity.SharedVirtualCardRestoreViewModel
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import java.util.regex.Pattern
import appupdate.ViewModelLazy

class VirtualCardRestoreBottomSheetFragment(cardIndex: Int) : BaseBottomSheetDialog(cardIndex, 5, true) {

    var cardIndex: Int? = null
    lateinit var button: Button
    lateinit var firstRestoreDescriptionContainer: View
    lateinit var selectCardDescriptionContainer: View
    lateinit var card: CardView
    lateinit var cardOrnament: ImageView
    lateinit var cardLogo: ImageView
    lateinit var cardName: TextView
    lateinit var cardLogoNumber: TextView
    /**
     * Both are read by updateCard: an empty or null profile name selects the default name, and a
     * null cardColor keeps the default look.
     */
    var cardProfile: CardProfile? = null
    var cardColor: CardColor? = null

    init {
        expandOnShow = false
    }

    /**
     * Lazy: the model is created on the first read of value, which onCreateView performs before
     * observing cardsData.
     */
    val viewModelDelegate = run {
        SharedVirtualCardRestoreViewModel::class
        val storeProducer = ActivityStoreSupplier(this, 0)
        val extrasProducer = ActivityStoreSupplier(this, 1)
        val factoryProducer = ActivityStoreSupplier(this, 2)
        ViewModelLazy(VirtualCardViewModel::class, storeProducer, factoryProducer, extrasProducer)
    }

    /**
     * Holds the last number passed to updateCard; it starts empty, so the first preview formats an
     * empty number.
     */
    var selectedCard: String = ""

    /** The profile id of the card to restore, and the shared virtual-card model. */
    val cardId: Int? get() = cardIndex
    val viewModel: VirtualCardViewModel get() = viewModelDelegate.value
    /** The card preview the profile and colour are drawn on. */
    val cardView: CardView get() = card

    /** Redraws [view] (the preview) for the selected card with the current profile and colour. */
    fun showCard(view: CardView) {
        // Only the sheet's own preview is redrawn and any other CardView is ignored.
        if (view === card) updateCard(selectedCard)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger2.log(AppUtils.logger, "RestoreCard", "onCreateView")
        super.onCreateView(inflater, container, savedInstanceState)
        val v: View = inflater.inflate(R.layout.virtual_cards_restore_fragment, container, false)
        // Loading is requested before the cardsData observer is attached further down.
        viewModelDelegate.value.loadCards()

        button = v.findViewById(R.id.buttonOK)
        firstRestoreDescriptionContainer = v.findViewById(R.id.first_restore_description_container)
        selectCardDescriptionContainer = v.findViewById(R.id.select_card_description_container)

        lateinit var firstDecription: TextView
        firstDecription = v.findViewById(R.id.tvCommission)
        // Fills the commission template with the FeatureFlags amount, formatted for the current
        // activity.
        firstDecription.text = String.format(
            getString(R.string.virtual_card_commission_is_charged),
            CardAmountFormatter.formatAmount(requireActivity(), FeatureFlags.getCommission())
        )

        val fm = childFragmentManager
        val cardContainer = v.findViewById<CardView>(R.id.cardContainer)
        card = v.findViewById(R.id.llCardView)
        cardOrnament = v.findViewById(R.id.cardOrnament)
        cardLogo = v.findViewById(R.id.card_logo)
        cardName = v.findViewById(R.id.user_name)
        cardLogoNumber = v.findViewById(R.id.virtual_card_number)
        // Index 0 of the virtual_card_colors palette is the default background here and in
        // updateCard, so the palette needs at least one entry.
        card.setCardBackgroundColor(SecureSettings.getIntArray("virtual_card_colors")[0])
        cardOrnament.setImageResource(SecureSettings.getResourceId(6, "img_card_ornament", null, false))
        cardLogo.setImageResource(SecureSettings.getResourceId(6, "logo_virtcard", null, false))
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
            SecureSettings.getFloat("virtualCardLogoBottomDialogWidthPercent", null)
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
            SecureSettings.getFloat("virtualCardLogoBottomDialogVerticalBias", null)
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).horizontalBias =
            SecureSettings.getFloat("virtualCardLogoBottomDialogHorizontalBias", null)
        // The logo's width fraction and biases are written into its existing ConstraintLayout
        // params, so requestLayout is needed for them to take effect.
        cardLogo.requestLayout()
        (cardLogoNumber.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
            SecureSettings.getFloat("virtualCardNumberBottomDialogVerticalBias", null)
        cardLogoNumber.requestLayout()

        viewModelDelegate.value.cardsData.observe(viewLifecycleOwner, ValueObserver(this, 4))
        // Runs only after every lateinit view above is bound, since updateCard writes to all of
        // them.
        updateCard(selectedCard)
        // Starts on the first-restore text. INVISIBLE, not GONE, keeps the select-card container's
        // space in the layout.
        selectCardDescriptionContainer.visibility = View.INVISIBLE
        firstRestoreDescriptionContainer.visibility = View.VISIBLE
        button.visibility = View.VISIBLE
        button.text = getString(R.string.virtual_card_restore_choose_card)
        button.setOnClickListener(ClickDispatcher2(this, 16))

        Logger2.log(AppUtils.logger, "RestoreCard", "return v")
        return v
    }

    fun updateCard(selectedCard: String) {
        Logger2.log(AppUtils.logger, "RestoreCard", "updateSelectedCard")
        this.selectedCard = selectedCard

        button.visibility = View.VISIBLE
        // The number text is refreshed on every call, even when only the profile or colour
        // changed.
        cardLogoNumber.text = SecureSettings.formatCardNumber(selectedCard, false)

        if (cardProfile?.name.isNullOrEmpty()) {
            cardName.text = getString(R.string.user_name)
        } else {
            cardName.text = cardProfile!!.name
        }

        // Resets colour, ornament and logo visibility first, so a previous card's artwork or
        // colour never survives a redraw.
        card.setCardBackgroundColor(SecureSettings.getIntArray("virtual_card_colors")[0])
        cardOrnament.setImageResource(SecureSettings.getResourceId(6, "img_card_ornament", null, false))
        cardLogo.visibility = View.VISIBLE

        // Example: null or empty artwork uses '#' plus default. '1A2B3C' matches the three-or-six
        // hex digit pattern and is parsed as '#1A2B3C'. Any other text is treated as Base64 image
        // data.
        if (cardColor != null) {
            try {
                val artwork = cardColor!!.artwork
                if (artwork.isNullOrEmpty()) {
                    card.setCardBackgroundColor(Color.parseColor("#" + cardColor!!.default))
                    cardOrnament.setImageResource(SecureSettings.getResourceId(6, "img_card_ornament", null, false))
                } else {
                    val patternColor: Pattern =
                        Pattern.compile("^(?:[0-9a-fA-F]{3}){1,2}$")
                    if (patternColor.matcher(artwork).matches()) {
                        card.setCardBackgroundColor(Color.parseColor("#" + cardColor!!.artwork))
                        cardOrnament.setImageResource(SecureSettings.getResourceId(
                            6,
                            "img_card_ornament",
                            null,
                            false
                        ))
                    } else {
                        val encodedString: String = cardColor!!.artwork!!
                        val arr: ByteArray = Base64Util.decode(encodedString)
                        // An empty decode result falls back to the default colour instead of
                        // building a bitmap.
                        if (arr.size == 0) {
                            card.setCardBackgroundColor(Color.parseColor("#" + cardColor!!.default))
                            cardOrnament.setImageResource(SecureSettings.getResourceId(
                                6,
                                "img_card_ornament",
                                null,
                                false
                            ))
                        } else {
                            try {
                                // decodeByteArray returns null for bytes that are not an image, so
                                // bitmap!! throws and the catch below restores the default colour.
                                val bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.size)
                                cardOrnament.setImageDrawable(
                                    BitmapDrawable(
                                        AppHelper.getAppContext().resources,
                                        AppUtils.roundCorners(bitmap!!, AppUtils.dpToPx(0))
                                    )
                                )
                                // Only this bitmap branch hides the logo; the reset near the top
                                // makes it visible again on the next call.
                                cardLogo.visibility = View.INVISIBLE
                            } catch (e: Exception) {
                                card.setCardBackgroundColor(Color.parseColor("#" + cardColor!!.default))
                                cardOrnament.setImageResource(SecureSettings.getResourceId(
                                    6,
                                    "img_card_ornament",
                                    null,
                                    false
                                ))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached when anything above throws, such as parseColor rejecting a default or
                // artwork value. It falls back to the palette colour and standard ornament.
                card.setCardBackgroundColor(SecureSettings.getIntArray("virtual_card_colors")[0])
                cardOrnament.setImageResource(SecureSettings.getResourceId(6, "img_card_ornament", null, false))
            }
        } else {
            // Without a colour only the ornament is set; the background keeps the palette colour
            // from the reset.
            cardOrnament.setImageResource(SecureSettings.getResourceId(6, "img_card_ornament", null, false))
        }
    }

    companion object {
        const val TAG = "VirtualCardRestoreBottomSheetDialogFragment"
    }

}
