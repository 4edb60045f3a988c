/*
 * Shows a confirmation sheet for issuing a virtual card, built from state in the activity-scoped
 * SharedVirtualCardIssueViewModel and VirtualCardViewModel. onCreateView captures the pending card
 * number, holder, color, profile and color index, and then resets the shared model. It writes back
 * only the number, the color index and a profile id. It then styles a card preview and fills in
 * the price and lifetime text. The accept button calls issueCard, which updates the host activity,
 * passes the restored shared values to viewModel.cardIssued and dismisses the sheet.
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
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.CardAmountFormatter
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.regex.Pattern
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class VirtualCardContinueBottomSheet(mode: Int) : BaseBottomSheetDialog(mode, 3, true) {
    /**
     * Both view models are scoped to the host activity, so they hold the state filled in by the
     * screens that led here.
     */
    val sharedViewModel by activityViewModels<SharedVirtualCardIssueViewModel>()
    val viewModel by activityViewModels<VirtualCardViewModel>()
    /**
     * Locale.US symbols force a dot as the decimal separator, and '#.##' drops trailing zeros, so
     * 12.50 prints as 12.5 and 12.0 as 12.
     */
    val priceFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    lateinit var button: Button
    lateinit var priceDescriptionContainer: View
    lateinit var paymethodDescriptionContainer: View
    lateinit var cardIssuePriceText: TextView
    lateinit var cardLifetimeText: TextView
    lateinit var bankCardPaymethod: CardView
    lateinit var sbpPaymethod: CardView
    lateinit var cardOrnament: ImageView
    lateinit var cardLogoNumber: TextView
    lateinit var cardLogoName: TextView
    lateinit var cardLogoBg: CardView
    lateinit var cardLogo: ImageView

    init {
        // With isCancelable false, back presses and taps outside the sheet do not close it.
        isCancelable = false
    }

    companion object {
        const val TAG = "VirtualCardContinueBottomSheetDialogFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(
            R.layout.mgmf_fragment_virtual_card_continue_bottom_sheet, container, false
        )

        button = view.findViewById(R.id.button)
        priceDescriptionContainer = view.findViewById(R.id.priceDescriptionContainer)
        paymethodDescriptionContainer = view.findViewById(R.id.paymethodDescriptionContainer)
        cardIssuePriceText = view.findViewById(R.id.cardIssuePriceText)
        cardLifetimeText = view.findViewById(R.id.cardLifetimeText)
        bankCardPaymethod = view.findViewById(R.id.bankCardPaymethod)
        sbpPaymethod = view.findViewById(R.id.sbpPaymethod)

        // Each payment method card is shown only when its own flag is on, so both, one or neither
        // may be visible.
        bankCardPaymethod.isVisible = FeatureFlags.isCardIssuePurchaseZero()
        sbpPaymethod.isVisible = FeatureFlags.isCardIssuePurchaseOne()

        // These values are read into locals first because reset() runs next; cardNumber, colorIndex
        // and selectedProfileId are written back, so the rest survive only in these locals.
        val cardNumber = sharedViewModel.cardNumber
        val selectedProfileId = sharedViewModel.selectedProfileId
        val cardHolder = sharedViewModel.cardHolder
        // A null index becomes 0; that value is written back after reset() and also picks the
        // palette color below.
        val colorIndex = sharedViewModel.colorIndex ?: 0
        val profile = sharedViewModel.profile
        val color = sharedViewModel.color

        sharedViewModel.reset()
        sharedViewModel.cardNumber = cardNumber
        sharedViewModel.colorIndex = colorIndex
        // The callers set no amount, so the profile's extend price is taken, as the price text below.
        sharedViewModel.selectedProfileId = selectedProfileId ?: viewModel.getExtendPrice(profile?.id ?: 0)

        cardLogoNumber = view.findViewById(R.id.cardLogoNumber)
        cardLogoName = view.findViewById(R.id.cardLogoName)
        cardLogoBg = view.findViewById(R.id.cardLogoBg)
        cardOrnament = view.findViewById(R.id.cardOrnament)
        cardLogo = view.findViewById(R.id.cardLogo)

        // The stock ornament is looked up by name here, and the same lookup is repeated below to
        // restore it when custom artwork fails.
        cardOrnament.setImageResource(SecureSettings.getDrawableId(6, "img_card_ornament", null, false))
        cardLogo.setImageResource(SecureSettings.getDrawableId(6, "logo_virtcard", null, false))
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = SecureSettings.getDimensionFloat("virtualCardLogoBottomDialogWidthPercent", null)
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).verticalBias = SecureSettings.getDimensionFloat("virtualCardLogoBottomDialogVerticalBias", null)
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).horizontalBias = SecureSettings.getDimensionFloat("virtualCardLogoBottomDialogHorizontalBias", null)
        // requestLayout applies the percent width and biases set just above on the next layout
        // pass.
        cardLogo.requestLayout()

        (cardLogoNumber.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
            SecureSettings.getDimensionFloat("virtualCardNumberBottomDialogVerticalBias", null)
        cardLogoNumber.requestLayout()

        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
        // Only indexes from 1 to size-1 are used as given; for example, index 2 with four colors
        // picks colors[2], while index 0 or 5 picks colors[0].
        cardLogoBg.setCardBackgroundColor(if (colorIndex in 1..<colors.size) colors[colorIndex] else colors[0])

        // A color from the shared model overrides the palette color. Empty artwork uses its
        // default hex, a 3- or 6-digit hex string is used directly, and anything else is treated
        // as Base64 image data for the ornament.
        if (color != null) {
            try {
                val artwork = color.artwork
                if (artwork.isNullOrEmpty()) {
                    cardLogoBg.setCardBackgroundColor(Color.parseColor("#${color.default}"))
                } else if (Pattern.compile("^(?:[0-9a-fA-F]{3}){1,2}$").matcher(artwork).matches()) {
                    // The artwork is a plain hex color
                    cardLogoBg.setCardBackgroundColor(Color.parseColor("#${color.artwork}"))
                } else {
                    val bytes = Base64Util.decode(artwork)
                    if (bytes.isEmpty()) {
                        cardLogoBg.setCardBackgroundColor(Color.parseColor("#${color.default}"))
                    } else {
                        try {
                            // decodeByteArray returns null for bytes it cannot read as an image;
                            // the !! then throws, and the catch restores the default color and the
                            // stock ornament.
                            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            cardOrnament.setImageDrawable(
                                BitmapDrawable(
                                    App.getInstance().resources,
                                    AppUtils.roundCorners(decoded!!, AppUtils.cornerRadius(0))
                                )
                            )
                            // The logo is hidden while custom artwork fills the ornament view.
                            cardLogo.visibility = View.INVISIBLE
                        } catch (e: Exception) {
                            cardLogoBg.setCardBackgroundColor(Color.parseColor("#${color.default}"))
                            cardOrnament.setImageResource(SecureSettings.getDrawableId(6, "img_card_ornament", null, false))
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached when parseColor rejects a default or the artwork handling throws; the
                // palette color and the stock ornament are reapplied.
                val fallbackColors = SecureSettings.getIntArrayByName("virtual_card_colors")
                cardLogoBg.setCardBackgroundColor(if (colorIndex in 1..<fallbackColors.size) fallbackColors[colorIndex] else fallbackColors[0])
                cardOrnament.setImageResource(SecureSettings.getDrawableId(6, "img_card_ornament", null, false))
            }
        }

        // A holder name takes precedence, and the profile name is used only when no holder is set;
        // when both are empty the label keeps its layout text.
        if (cardHolder.isNotEmpty()) {
            cardLogoName.text = cardHolder
        }else if (!profile?.name.isNullOrEmpty()) {
            cardLogoName.text = profile?.name
        }
        cardLogoNumber.text = SecureSettings.abbreviateText(cardNumber,false)

        // INVISIBLE keeps the payment method block's layout space while only the price block is
        // shown.
        priceDescriptionContainer.visibility = View.VISIBLE
        paymethodDescriptionContainer.visibility = View.INVISIBLE
        button.visibility = View.VISIBLE
        button.text = getString(R.string.mgmf_virtual_card_issue_accept)

        button.setOnClickListener {
            issueCard()
        }

        // A price above 0 is formatted into the priced message, and 0 or less shows the free-issue
        // text.
        val cardSummary =
            if (viewModel.getExtendPrice(profile?.id ?: 0) > 0) {
                getString(R.string.mgmf_virtual_card_number_messyMasterCard).format(
                    CardAmountFormatter.formatPrice(
                        requireActivity(),
                        viewModel.getExtendPrice(profile?.id ?: 0)
                    )
                )
            } else {
                getString(R.string.mgmf_virtual_card_issue_is_free)
            }

        cardIssuePriceText.text = cardSummary
        val cardPeriod = viewModel.getCardPeriod(profile?.id ?: 0)
        // A period of 0 shows the unlimited-lifetime text, and any other value is formatted as a
        // period.
        val cardLifetime = if (cardPeriod == 0) {
            getString(R.string.mgmf_virtual_card_lifetime_unlimited)
        } else {
            getString(R.string.mgmf_virtual_card_lifetime_masterCard).format(
                CardAmountFormatter.formatPeriod(requireActivity(), viewModel.getCardPeriod(profile?.id ?: 0))
            )
        }

        cardLifetimeText.text = cardLifetime


        return view
    }

    /**
     * The host must match App.appVisible: FastPayActivity when it is true, NewMainActivity
     * otherwise, or the cast throws.
     */
    fun issueCard() {
        if (App.appVisible) {
            val activity = requireActivity() as FastPayActivity
            activity.showMainFlow(false)
        } else {
            val activity = requireActivity() as NewMainActivity
            activity.refreshCards()
        }


        // The !! calls need colorIndex and selectedProfileId to be non-null; onCreateView writes
        // both after reset(), before this button is shown.
        viewModel.cardIssued(sharedViewModel.cardNumber, sharedViewModel.colorIndex!!, sharedViewModel.selectedProfileId!!)

        dismiss()
    }
}
