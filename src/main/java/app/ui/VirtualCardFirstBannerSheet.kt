/*
 * Bottom sheet that lets the user page through virtual card profiles and start issuing the chosen
 * one. onCreateView wires the views and hides each payment method whose feature flag is off. It
 * fills a ViewPager2 from the view model's profile list and keeps selectProfile and the price and
 * period text in step with the selected page. The start button hands off to
 * VirtualCardClickListener. issueSelectedCard takes the shared view model's color index and
 * profile id together with selectProfile to request issuing, then dismisses the sheet.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.cardlist.VirtualCardAdapter2
import app.analytics2.AppUtils
import app.analytics2.CardAmountFormatter
import app.analytics2.FeatureFlags
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.CardProfile

class VirtualCardFirstBannerSheet(
    layoutId: Int
) : BaseBottomSheetDialog(layoutId, 4, true) {

    init {
        expandOnShow = false
    }

    /**
     * Both view models are scoped to the activity, so their state is shared with other screens of
     * that activity.
     */
    val sharedViewModel: SharedVirtualCardIssueViewModel by activityViewModels()
    val virtualCardViewModel: VirtualCardViewModel by activityViewModels()

    lateinit var virtualCardAdapter: VirtualCardAdapter2

    lateinit var cardScroller: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var cardSelectTitle: TextView
    private lateinit var compositePageTransformer: CompositePageTransformer
    lateinit var button: Button
    lateinit var firstIssueDescriptionContainer: View
    lateinit var paymethodDescriptionContainer: View

    private lateinit var issueCardDescription: TextView
    lateinit var cardIssuePriceText : TextView

    val priceFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    lateinit var bankCardPaymethod: CardView
    lateinit var sbpPaymethod: CardView

    var isFirstLaunch = true

    /**
     * Profile whose price and period are shown; it starts as the first profile and then follows
     * the selected page.
     */
    lateinit var selectProfile: CardProfile

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.virtual_card_first_banner, container, false)

        button = rootView.findViewById(R.id.virtualCardBannerPaymentButton)
        firstIssueDescriptionContainer = rootView.findViewById(R.id.first_issue_description_container)
        paymethodDescriptionContainer = rootView.findViewById(R.id.paymethod_description_container)

        // Requires profileListState to hold a non-empty list, since the sheet starts on its first
        // profile.
        selectProfile = virtualCardViewModel.profileListState.value!!.first()

        cardIssuePriceText = rootView.findViewById(R.id.card_issue_price_text)
        issueCardDescription = rootView.findViewById(R.id.issue_card_description)

        bankCardPaymethod = rootView.findViewById(R.id.bank_card_paymethod)
        sbpPaymethod = rootView.findViewById(R.id.sbp_paymethod)

        // Each payment-method card is shown only when its own feature flag is on, so both may be
        // hidden at once.
        if(FeatureFlags.isCardIssuePurchaseZero()){
            bankCardPaymethod.visibility = View.VISIBLE
        } else {
            bankCardPaymethod.visibility = View.GONE
        }

        if(FeatureFlags.isCardIssuePurchaseOne()){
            sbpPaymethod.visibility = View.VISIBLE
        } else {
            sbpPaymethod.visibility = View.GONE
        }

        // Shared issue state is reset each time the view is created, before the adapter is built.
        sharedViewModel.reset()
        virtualCardAdapter = VirtualCardAdapter2(requireContext(), virtualCardViewModel.profileListState.value!!)

        virtualCardViewModel.issueCard()

        virtualCardViewModel.numberMapState.observe(viewLifecycleOwner) { map ->
            val saveIndex = sharedViewModel.colorIndex
        }

        tabLayout = rootView.findViewById(R.id.tabLayout)
        cardSelectTitle = rootView.findViewById(R.id.textView2)
        cardScroller = rootView.findViewById(R.id.cardScroller)

        // Turning off clipping and keeping three pages off screen lets neighbouring cards stay
        // drawn beside the current one while the scale transformer resizes them.
        cardScroller.clipToPadding = false
        cardScroller.clipChildren = false
        cardScroller.offscreenPageLimit = 3

        // Установка трансформаций для красивого эффекта прокрутки
        compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(PageScaleTransformer(1))
        cardScroller.setPageTransformer(compositePageTransformer)
        cardScroller.adapter = virtualCardAdapter

        cardScroller.isUserInputEnabled = true

        // The tabs act as the page indicator, with their titles supplied by TabTitleFormatter.
        TabLayoutMediator(tabLayout, cardScroller, TabTitleFormatter()).attach()

        try {
            // ViewPager2 keeps its pages in an internal RecyclerView as its first child; turning
            // off that view's over-scroll removes the edge glow, and any failure here is ignored.
            val recyclerView = cardScroller.getChildAt(0) as? RecyclerView
            recyclerView?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        } catch (e: Exception) {

        }

        // With more than one profile the description gets 10 dp of top padding; with a single
        // profile it gets 35 dp.
        if(virtualCardViewModel.profileListState.value!!.size>1){
            issueCardDescription.setPadding(0,AppUtils.dpToPx(10),0, 0)
        }else{
            issueCardDescription.setPadding(0,AppUtils.dpToPx(35),0, 0)
        }

        // A tapped card sets the id that issueSelectedCard later passes as profileId.
        virtualCardAdapter.onItemClick = { profile ->
            sharedViewModel.selectedProfileId = profile.id
        }

        // The coroutine logs the swipe, while the synchronous assignment below sets selectProfile
        // before the price text is built from it.
        cardScroller.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                lifecycleScope.launch {
                    val profile = virtualCardAdapter.visibleItems.getOrNull(position)
                    selectProfile = profile!!
                    virtualCardViewModel.logCardClick(profile, "VirtualCardSwipe")
                }

                val profile = virtualCardAdapter.visibleItems.getOrNull(position)
                selectProfile = profile!!

                // The text is a price part plus a period part. A positive issue price is shown
                // formatted, and anything else shows the no-commission string. A period of 0 shows
                // the no-limit string, and any other period is formatted.
                cardIssuePriceText.text = if(virtualCardViewModel.getProfileIssuePrice(selectProfile.id)>0) "${
                    String.format(
                        getString(R.string.virtual_card_price),
                        CardAmountFormatter.formatPrice(requireActivity(),virtualCardViewModel.getProfileIssuePrice(selectProfile.id)))
                }"
                else{
                    "${getString(R.string.virtual_card_price_without_commission)}"
                } + " " + if(virtualCardViewModel.getProfilePeriod(selectProfile.id)==0) {
                    getString(R.string.virtual_card_period_no_limit)
                } else{
                    String.format(
                        getString(R.string.virtual_card_period),
                        CardAmountFormatter.formatPeriod(requireActivity(),virtualCardViewModel.getProfilePeriod(selectProfile.id)))
                }

            }
        })

        // The tabs and the selection title appear only when more than one card is visible.
        tabLayout.visibility = if (virtualCardAdapter.visibleItems.size > 1) View.VISIBLE else View.GONE

        cardSelectTitle.visibility = if (virtualCardAdapter.visibleItems.size > 1) View.VISIBLE else View.GONE


        paymethodDescriptionContainer.visibility= View.INVISIBLE
        firstIssueDescriptionContainer.visibility = View.VISIBLE
        button.visibility = View.VISIBLE
        button.text = getString(R.string.virtual_card_banner_button)

        // Builds the same price and period text for the starting profile, using the same rule as
        // the page callback.
        cardIssuePriceText.text =
            "${if(virtualCardViewModel.getProfileIssuePrice(selectProfile.id)>0) "${
            String.format(
                getString(R.string.virtual_card_price),
                CardAmountFormatter.formatPrice(requireActivity(),virtualCardViewModel.getProfileIssuePrice(selectProfile.id)))
            }"
            else{
                "${getString(R.string.virtual_card_price_without_commission)}"
            }}" + " " + if(virtualCardViewModel.getProfilePeriod(selectProfile.id)==0) {
                getString(R.string.virtual_card_period_no_limit)
            } else{
                String.format(
                    getString(R.string.virtual_card_period),
                    CardAmountFormatter.formatPeriod(requireActivity(),virtualCardViewModel.getProfilePeriod(selectProfile.id)))
            }

        // The start button delegates to VirtualCardClickListener with the START_ISSUE_BUTTON
        // action.
        button.setOnClickListener(VirtualCardClickListener(this, VirtualCardClickListener.START_ISSUE_BUTTON))

        return rootView
    }

    /**
     * Оформляет выбранную карту
     */
    fun issueSelectedCard() {
        // Requires the sheet to be hosted by NewMainActivity; the activity's cards are refreshed
        // before the issue request.
        val activity = requireActivity() as NewMainActivity
        activity.refreshCards()

        // colorIndex and selectedProfileId in the shared view model must be set by this point, or
        // the non-null assertions throw; selectProfile supplies the currently shown profile's id.
        virtualCardViewModel.issueCard(
            colorIndex = sharedViewModel.colorIndex!!,
            profileId = sharedViewModel.selectedProfileId!!,
            selectedProfileId = selectProfile.id
        )

        // The sheet closes right after the issue request is made.
        dismiss()
    }

    companion object {
        const val TAG: String = "VirtualCardFirstBannerBottomSheetDialogFragment"
    }
}
