package app.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.MifareHelper
import app.analytics2.SecureSettings
import app.cardlist.VirtualCardListAdapter2
import app.core.AppHelper
import app.dispatch.UiTaskRunnable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus
import java.util.concurrent.TimeUnit

/**
 * The virtual card screen of the transport-card flow, hosted by CardOperationFragment inside
 * NewMainActivity. It shows the same card pager, NFC animations and warning panel as
 * VirtualCardFragment (the FastPayActivity screen), with its own helpers: VirtualCardObserver,
 * VirtualCardUpdateHandler, VirtualCardClickListener2, NfcAnimationCallback2 and NfcAnimationTask.
 *
 * showCreate adds the "new card" page; showBack marks a launch from an NFC read of the selected
 * card, which is then activated; cardNumber/cardName name a card to refresh on start; isBlocked
 * marks a blocked card: the NFC hint says so and no start-up dialogs are shown.
 */
class VirtualCardFragment2(
    val showCreate: Boolean,
    val showBack: Boolean,
    val cardNumber: String?,
    val isBlocked: Boolean,
    val cardName: String?
) : InjectedFragment() {
    /** Used when the framework recreates the fragment: no start-up card actions. */
    @Suppress("unused")
    constructor() : this(false, false, null, false, null)

    val cardInfoViewModel: SharedCardInfoViewModel by activityViewModels()
    val favoriteCardsViewModel: FavoriteCardsViewModel by activityViewModels()
    val virtualCardViewModel: VirtualCardViewModel by activityViewModels()
    val issueViewModel: SharedVirtualCardIssueViewModel by activityViewModels()

    // The constructor arguments under the names the helpers use.
    val initialActivateCardId get() = cardNumber
    val initialActivateId get() = cardNumber
    val fromParent get() = showBack
    val fromTransport get() = isBlocked

    lateinit var cardScroller: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var logoView: View
    lateinit var staticStateLogo: ImageView
    lateinit var cardStateDescription: TextView
    lateinit var cardStateWarningDescription: TextView
    lateinit var warningMessageText: TextView
    lateinit var buttonBalance: Button
    lateinit var buttonWarning: Button
    lateinit var buttonCardAction: Button
    lateinit var buttonRestoreDescription: TextView
    lateinit var hideWarningClickArea: View
    var cardTitleText: TextView? = null

    // The sliding warning panel; newCardView and warningView are the names its helpers use.
    var warningContainer: View? = null
    val newCardView get() = warningContainer
    val warningView get() = warningContainer

    var warningState = ButtonVisibility.HIDE
    var slideUpAnimation: Animation? = null
    var slideDownAnimation: Animation? = null
    var warningShown = false

    lateinit var virtualCardAdapter: VirtualCardListAdapter2
    lateinit var compositePageTransformer: CompositePageTransformer
    lateinit var mFragmentManager: FragmentManager
    lateinit var mVirtualCardBottomSheetDialogViewer: CardSheetLauncher
    lateinit var mVirtualCardFirstBannerBottomSheetDialogFragment: VirtualCardFirstBannerSheet
    lateinit var mVirtualCardContinueBottomSheetDialogFragment: VirtualCardContinueBottomSheet
    var cardHolder: PersonalCardDetailsSheet? = null

    var backgroundWarningDialog: AdBannerDialog? = null
    var generalDialog: AdBannerDialog? = null
    var unlinkedCardDialog: AdBannerDialog? = null
    var activationDialog: AdBannerDialog? = null

    /** One-shot: the next page selection gives no haptic feedback. */
    var multipleCards = true
    var activationRequested by ::multipleCards

    /** Whether NFC foreground dispatch is on; the NFC poll (UiTaskRunnable kind 8) keeps it. */
    var nfcReady = true

    lateinit var nfcSearchImageView: ImageView
    lateinit var nfcTransitionImageView: ImageView
    lateinit var nfcReadImageView: ImageView
    lateinit var nfcSuccessImageView: ImageView
    lateinit var nfcFailImageView: ImageView
    lateinit var nfcOffImageView: ImageView

    lateinit var animNFCSearch: AnimatedVectorDrawableCompat
    lateinit var animNFCTransition: AnimatedVectorDrawableCompat
    lateinit var animNFCRead: AnimatedVectorDrawableCompat
    lateinit var animNFCSuccess: AnimatedVectorDrawableCompat
    lateinit var animNFCFail: AnimatedVectorDrawableCompat

    /** NFC states; 0 is searching. */
    val nfcReadingState = 1
    val nfcReadyState = 2
    val nfcSuccessState = 3
    val nfcOffState = -1
    val nfcFailState = -2
    val stateSuccess get() = nfcSuccessState
    val stateOff get() = nfcOffState
    val failState get() = nfcFailState
    /** The resting NFC states in which the card pager and balance button accept input. */
    val actionStateIdle get() = nfcOffState
    val actionStateSuccess get() = nfcSuccessState
    val actionStateError get() = nfcFailState

    var nfcState = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger2.log(AppUtils.logger, "RESTORE", "onCreate $cardNumber")
        virtualCardViewModel.hasBackgroundWarning = false
        val root = inflater.inflate(R.layout.fragment_virtual_card, container, false)

        hideWarningClickArea = root.findViewById(R.id.top_container)
        hideWarningClickArea.setOnClickListener(VirtualCardClickListener2(this, 0))
        warningContainer = root.findViewById(R.id.warning_panel_container)
        warningMessageText = root.findViewById(R.id.warning_panel)

        virtualCardAdapter = VirtualCardListAdapter2(requireContext(), showCreate, virtualCardViewModel.cardOrder.value, false)

        nfcSearchImageView = root.findViewById(R.id.NFCSearching)
        nfcTransitionImageView = root.findViewById(R.id.NFCTransition)
        nfcReadImageView = root.findViewById(R.id.NFCReading)
        nfcSuccessImageView = root.findViewById(R.id.NFCSuccess)
        nfcFailImageView = root.findViewById(R.id.NFCFail)
        nfcOffImageView = root.findViewById(R.id.NFCOff)
        staticStateLogo = root.findViewById(R.id.staticStateLogo)
        cardStateDescription = root.findViewById(R.id.textAddCardMessage)
        cardStateWarningDescription = root.findViewById(R.id.textNFCts)

        mFragmentManager = childFragmentManager
        // Sheets take the dialog theme of the host activity.
        val sheetTheme = (activity as NewMainActivity).getSheetTheme()
        mVirtualCardBottomSheetDialogViewer = CardSheetLauncher(childFragmentManager, sheetTheme, virtualCardViewModel, requireContext())
        mVirtualCardFirstBannerBottomSheetDialogFragment = VirtualCardFirstBannerSheet(sheetTheme)
        mVirtualCardContinueBottomSheetDialogFragment = VirtualCardContinueBottomSheet(sheetTheme)

        animNFCSearch = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_search)!!
        animNFCTransition = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_transition)!!
        animNFCRead = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_read)!!
        animNFCSuccess = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_success)!!
        animNFCFail = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.nfc_fail)!!
        nfcSearchImageView.setImageDrawable(animNFCSearch)
        nfcTransitionImageView.setImageDrawable(animNFCTransition)
        nfcReadImageView.setImageDrawable(animNFCRead)
        nfcSuccessImageView.setImageDrawable(animNFCSuccess)
        nfcFailImageView.setImageDrawable(animNFCFail)
        for (view in listOf(nfcSearchImageView, nfcTransitionImageView, nfcReadImageView, nfcSuccessImageView, nfcFailImageView, nfcOffImageView)) {
            view.visibility = View.INVISIBLE
        }
        // Each animation hands on to the next one from its end callback: 0 search, 1 transition,
        // 2 read, 3 fail (reset after 5 s), 4 success (reset after 5 s).
        animNFCSearch.registerAnimationCallback(NfcAnimationCallback2(0, this))
        animNFCTransition.registerAnimationCallback(NfcAnimationCallback2(1, this))
        animNFCRead.registerAnimationCallback(NfcAnimationCallback2(2, this))
        animNFCFail.registerAnimationCallback(NfcAnimationCallback2(3, this))
        animNFCSuccess.registerAnimationCallback(NfcAnimationCallback2(4, this))

        tabLayout = root.findViewById(R.id.tab_layout)
        logoView = root.findViewById(R.id.logo_view)
        cardScroller = root.findViewById(R.id.view_pager)
        // Neighbouring cards are drawn beside the current one.
        cardScroller.clipToPadding = false
        cardScroller.clipChildren = false
        cardScroller.offscreenPageLimit = 3
        compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(PageScaleTransformer(1))
        cardScroller.setPageTransformer(compositePageTransformer)
        cardScroller.adapter = virtualCardAdapter
        cardScroller.isUserInputEnabled = true
        try {
            (cardScroller.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
        }
        cardScroller.registerOnPageChangeCallback(PageChangeDispatcher(this, 3))

        virtualCardAdapter.onNewCardClick = VirtualCardUpdateHandler(this, 0)
        virtualCardAdapter.onCardSelected = VirtualCardUpdateHandler(this, 1)
        virtualCardAdapter.onDetailsClick = VirtualCardUpdateHandler(this, 2)
        virtualCardAdapter.onActivateClick = VirtualCardUpdateHandler(this, 3)
        virtualCardAdapter.onLogoClick = VirtualCardUpdateHandler(this, 4)
        virtualCardAdapter.onDataChanged = VirtualCardUpdateHandler(this, 5)

        // Card data sources rebuild the adapter (kinds 0-4); the visual info map is passed in
        // (kind 17, the default branch).
        virtualCardViewModel.priceState.observe(viewLifecycleOwner, VirtualCardObserver(this, 0))
        virtualCardViewModel.profilesState.observe(viewLifecycleOwner, VirtualCardObserver(this, 1))
        virtualCardViewModel.profileListState.observe(viewLifecycleOwner, VirtualCardObserver(this, 2))
        if (FeatureFlags.isCardFlagEnabled()) {
            virtualCardViewModel.cardProfilesState.observe(viewLifecycleOwner, VirtualCardObserver(this, 3))
            virtualCardViewModel.cardColorsState.observe(viewLifecycleOwner, VirtualCardObserver(this, 4))
        }
        virtualCardViewModel.cardNumbersState.observe(viewLifecycleOwner, VirtualCardObserver(this, 17))
        virtualCardViewModel.refreshingState.observe(viewLifecycleOwner, VirtualCardObserver(this, 5))

        if (virtualCardAdapter.itemCount > 1) {
            multipleCards = true
            cardScroller.setCurrentItem(findSelectedCardPosition(), false)
        }
        tabLayout.visibility = if (virtualCardAdapter.itemCount > 1) View.VISIBLE else View.GONE
        TabLayoutMediator(tabLayout, cardScroller, TaskDispatcher(this, 4)).attach()

        cardTitleText = root.findViewById(R.id.text_view_card_title)
        buttonBalance = root.findViewById(R.id.button_balance)
        buttonWarning = root.findViewById(R.id.button_warning)
        buttonCardAction = root.findViewById(R.id.button_details)
        buttonCardAction.visibility = View.GONE
        buttonRestoreDescription = root.findViewById(R.id.text_view_hint)
        buttonRestoreDescription.visibility = View.GONE
        buttonBalance.setOnClickListener(VirtualCardClickListener2(this, 2))
        buttonWarning.setOnClickListener(VirtualCardClickListener2(this, 1))

        virtualCardViewModel.warningState.observe(viewLifecycleOwner, VirtualCardObserver(this, 6))
        virtualCardViewModel.cardsState.observe(viewLifecycleOwner, VirtualCardObserver(this, 7))
        virtualCardViewModel.messageState.observe(viewLifecycleOwner, VirtualCardObserver(this, 8))
        virtualCardViewModel.periodsState.observe(viewLifecycleOwner, VirtualCardObserver(this, 9))
        virtualCardViewModel.visualInfoState.observe(viewLifecycleOwner, VirtualCardObserver(this, 10))
        virtualCardViewModel.cardStatusState.observe(viewLifecycleOwner, VirtualCardObserver(this, 11))
        virtualCardViewModel.pricesState.observe(viewLifecycleOwner, VirtualCardObserver(this, 12))
        virtualCardViewModel.errorState.observe(viewLifecycleOwner, VirtualCardObserver(this, 13))
        virtualCardViewModel.balanceState.observe(viewLifecycleOwner, VirtualCardObserver(this, 14))
        virtualCardViewModel.shortcutState.observe(viewLifecycleOwner, VirtualCardObserver(this, 15))
        virtualCardViewModel.colorState.observe(viewLifecycleOwner, VirtualCardObserver(this, 16))

        virtualCardViewModel.loadProfiles(0)

        // Polls the NFC adapter state every 500 ms while the screen lives.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(UiTaskRunnable(8, this, handler), 0)

        if (AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
            setNfcState(0)
            nfcSearchImageView.post(NfcAnimationTask(this, 26))
        } else {
            showNfcOff()
        }
        logoView.visibility = View.INVISIBLE
        staticStateLogo.visibility = View.INVISIBLE
        cardStateDescription.visibility = View.INVISIBLE
        if (isBlocked) {
            cardStateDescription.post(NfcAnimationTask(this, 14))
        }

        updateCheckButton(virtualCardAdapter.getCardKey(cardScroller.currentItem).startsWith("activate_"))

        if (showBack) {
            // Launched from a read of the selected card: activate it right away.
            virtualCardViewModel.activateCard(requireActivity(), cardInfoViewModel.nameDraft)
        } else if (!isBlocked && virtualCardViewModel.hasUserCards() && !VirtualCardViewModel.hasBackgroundWarning()) {
            showBackgroundWarningIfDue()
        }

        if (!cardNumber.isNullOrEmpty()) {
            Logger2.log(AppUtils.logger, "RESTORE", cardNumber)
            if (!cardName.isNullOrEmpty()) cardInfoViewModel.displayName = cardName
            virtualCardViewModel.refreshCardByNumber(cardNumber)
        }

        val statisticsContainer: View = root.findViewById(R.id.statistics_container)
        statisticsContainer.viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener2(this, 5))
        return root
    }

    /** The background-work warning, at most once in 30 days (same keys as VirtualCardFragment). */
    fun showBackgroundWarningIfDue() {
        val last = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getLong("virtual-card-last-background-warning", 0)
        if (kotlin.math.abs(System.currentTimeMillis() - last) <= TimeUnit.DAYS.toMillis(30)) return
        AppUtils.putLong("virtual-card-last-background-warning", System.currentTimeMillis())
        AppUtils.putInt(0, "settings", "virtual-card-background-warning-required-counter")
        AppUtils.setBackgroundCheckDone(false)
        AppUtils.putLong("virtual-card-last-background-check", System.currentTimeMillis())
        backgroundWarningDialog = AdBannerDialog(requireContext()).apply {
            setCancelable(false)
            setTitle(getString(R.string.background_warning_dialog_title))
            setNegativeButton(getString(R.string.later), VirtualCardClickListener2(this@VirtualCardFragment2, 4), null)
            setPositiveButton(getString(R.string.enable), VirtualCardClickListener2(this@VirtualCardFragment2, 3), null)
            show()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (!(AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) && nfcReady) {
                nfcReady = false
                showNfcOff()
            } else if (!nfcReady && AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
                try {
                    MifareHelper.enableNfcForegroundDispatch(requireActivity())
                } catch (ignored: Exception) {
                }
                nfcReady = true
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        for (dialog in listOf(backgroundWarningDialog, generalDialog, unlinkedCardDialog, activationDialog)) {
            try {
                dialog?.dismiss()
            } catch (_: Exception) {
            }
        }
        super.onDestroy()
    }

    /**
     * Moves the NFC indicator to state st. The animations hand on to each other from their end
     * callbacks (NfcAnimationCallback2), reading nfcState; this sets the state, the hint text and
     * starts the success and off views, which have no hand-off.
     */
    @JvmName("changeNfcState")
    fun setNfcState(st: Int) {
        if (nfcState == st) return
        val previous = nfcState
        nfcState = st
        when (st) {
            0 -> {
                cardStateDescription.post(NfcAnimationTask(this, 0))
                // From success, off or an idle fail image the search loop is not running.
                if (previous == nfcSuccessState || previous == nfcOffState || (previous == nfcFailState && !animNFCFail.isRunning)) {
                    nfcSuccessImageView.post(NfcAnimationTask(this, 21))
                    nfcSuccessImageView.visibility = View.INVISIBLE
                    nfcFailImageView.visibility = View.INVISIBLE
                    nfcOffImageView.visibility = View.INVISIBLE
                    nfcSearchImageView.post(NfcAnimationTask(this, 26))
                }
            }
            nfcReadingState -> cardStateDescription.post(NfcAnimationTask(this, 3))
            nfcReadyState -> cardStateDescription.post(NfcAnimationTask(this, 20))
            nfcFailState -> {
                cardStateDescription.post(NfcAnimationTask(this, 7))
                if (animNFCRead.isRunning) {
                    // The read end callback shows the fail image.
                    nfcReadImageView.post(NfcAnimationTask(this, 9))
                } else if (!animNFCSearch.isRunning && !animNFCTransition.isRunning) {
                    nfcFailImageView.post(NfcAnimationTask(this, 24))
                }
            }
            nfcSuccessState -> {
                cardStateDescription.post(NfcAnimationTask(this, 17))
                nfcReadImageView.post(NfcAnimationTask(this, 18))
                nfcSuccessImageView.post(NfcAnimationTask(this, 19))
                nfcSuccessImageView.post(NfcAnimationTask(this, 8))
            }
            nfcOffState -> nfcOffImageView.post(NfcAnimationTask(this, 11))
        }
    }

    fun applyNfcState(st: Int) = setNfcState(st)

    /** NFC is off or unavailable: only the off image and its hint are shown. */
    fun showNfcOff() {
        nfcReady = false
        for (view in listOf(nfcSearchImageView, nfcTransitionImageView, nfcReadImageView, nfcSuccessImageView, nfcFailImageView)) {
            view.visibility = View.INVISIBLE
        }
        nfcOffImageView.visibility = View.VISIBLE
        cardStateDescription.text = getString(R.string.nfc_off_message)
        setNfcState(nfcOffState)
    }

    /** Collapses a panel caught mid slide-up and cancels both panel animations. */
    fun resetWarningState() {
        if (warningState == ButtonVisibility.SLIDEUP) {
            warningContainer?.visibility = View.GONE
            buttonWarning.visibility = View.GONE
            warningState = ButtonVisibility.HIDE
        }
        slideDownAnimation?.cancel()
        slideUpAnimation?.cancel()
    }

    fun slideUpWarning() {
        Logger2.log(AppUtils.logger, "ANIM", "UP | " + warningState.name)
        if (warningState == ButtonVisibility.HIDE || warningState == ButtonVisibility.SLIDEDOWN) {
            // NfcAnimationTask 12 starts the slide once the panel has settled.
            Handler(Looper.getMainLooper()).postDelayed(NfcAnimationTask(this, 12), 100)
        }
    }

    fun slideDownWarning(hideButton: Boolean) {
        if (warningState == ButtonVisibility.HIDE) return
        Logger2.log(AppUtils.logger, "ANIM", "DOWN | " + warningState.name)
        resetWarningState()
        warningState = ButtonVisibility.SLIDEDOWN
        slideDownAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_down)
        slideDownAnimation?.duration = 150
        warningContainer?.startAnimation(slideDownAnimation)
        buttonWarning.visibility = View.GONE
        // The panel is hidden when the slide ends, unless a slide-up started meanwhile.
        Handler(Looper.getMainLooper()).postDelayed({
            if (warningState == ButtonVisibility.SLIDEDOWN) {
                warningContainer?.visibility = View.GONE
                warningState = ButtonVisibility.HIDE
                if (hideButton) buttonBalance.visibility = View.INVISIBLE
            }
        }, 150)
    }

    /** Hides the warning panel when it overlaps the tab strip or the card pager. */
    fun updateWarningVisibility() {
        try {
            val panel = warningContainer ?: return
            if (panel.visibility != View.VISIBLE) return
            val stripBottom = if (tabLayout.visibility == View.VISIBLE) tabLayout.bottom else cardScroller.bottom
            if (panel.top > stripBottom) return
        } catch (e: Exception) {
            return
        }
        slideDownWarning(buttonWarning.visibility == View.VISIBLE)
    }

    /**
     * forActivation shows the activation panel. Otherwise the card selected in the regional
     * preferences drives the panel: a card with status 200 and a number gets the balance button
     * (or the expiry panel), any other status its status text.
     */
    fun updateCheckButton(forActivation: Boolean) {
        resetWarningState()
        slideDownWarning(false)
        if (forActivation) {
            buttonBalance.text = getString(R.string.activation_card)
            buttonBalance.setBackgroundResource(R.drawable.ticket_button_border)
            buttonWarning.text = getString(R.string.activation_card)
            buttonWarning.setBackgroundResource(R.drawable.ticket_button_border)
            buttonBalance.visibility = View.INVISIBLE
            buttonWarning.visibility = View.VISIBLE
            showStatePanel(R.string.card_state_title_require_activation, R.drawable.logo_warning, getString(R.string.card_state_message_require_activation))
        } else {
            val selectedVid = selectedCardKey()
            val number = virtualCardViewModel.cardNumbersByVid.value?.get(selectedVid)?.number
            if (virtualCardViewModel.getCardLastStatus(selectedVid) == 200 && !number.isNullOrEmpty()) {
                buttonBalance.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE
                val stale = virtualCardViewModel.isStatusStale(selectedVid)
                val flagged = !stale && try {
                    App.lockHolder.isVidFlagged(selectedVid)
                } catch (e: Exception) {
                    false
                }
                if (stale || flagged) {
                    setButtonsText(R.string.check_balance, R.drawable.button_border)
                    buttonBalance.visibility = View.INVISIBLE
                    buttonWarning.visibility = View.GONE
                    showStatePanel(
                        if (App.mapEnabled) R.string.card_state_title_require_payment else R.string.card_state_title_payment_unavailable,
                        R.drawable.logo_bad,
                        getString(if (App.mapEnabled) R.string.card_state_message_need_payment else R.string.card_state_message_unknown)
                    )
                } else if (virtualCardViewModel.getCardExpDateStatus(selectedVid) == VirtualCardExpDateStatus.EXPIRED) {
                    setButtonsText(R.string.expired_check, R.drawable.ticket_button_border)
                    buttonBalance.visibility = View.INVISIBLE
                    buttonWarning.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE
                    try {
                        showStatePanel(
                            String.format(getString(R.string.card_state_title_expired), expDate(selectedVid)),
                            R.drawable.logo_warning,
                            getString(R.string.card_state_message_expired)
                        )
                    } catch (e: Exception) {
                        if (warningState == ButtonVisibility.SHOW) slideDownWarning(false)
                    }
                } else {
                    setButtonsText(R.string.check_balance, R.drawable.button_border)
                    logoView.visibility = View.VISIBLE
                    cardStateDescription.visibility = View.VISIBLE
                    staticStateLogo.visibility = View.INVISIBLE
                    cardStateWarningDescription.visibility = View.INVISIBLE
                    if (virtualCardViewModel.getCardExpDateStatus(selectedVid) == VirtualCardExpDateStatus.LIMITED) {
                        buttonBalance.visibility = View.INVISIBLE
                        buttonWarning.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE
                        warningMessageText.text = String.format(getString(R.string.card_state_title_limited), expDate(selectedVid))
                        slideUpWarning()
                    } else if (warningState == ButtonVisibility.SHOW) {
                        slideDownWarning(false)
                    }
                }
            } else {
                buttonBalance.visibility = View.INVISIBLE
                buttonBalance.setBackgroundResource(R.drawable.ticket_button_border)
                val status = virtualCardViewModel.getCardLastStatus(selectedVid)
                val withoutExtend = virtualCardViewModel.periodMapState.value?.get(selectedVid)
                    ?.let { virtualCardViewModel.getExtendPrice(it) <= 0 } == true
                val title = when (status) {
                    -2, 3 -> String.format(
                        getString(R.string.card_state_title_synchronization),
                        app.analytics2.CardAmountFormatter.formatAmount(requireActivity(), FeatureFlags.getVirtualCardPrice())
                    )
                    -1, 0 -> getString(if (!number.isNullOrEmpty()) R.string.card_state_title_success else R.string.card_state_title_no_owner)
                    1, 2 -> getString(
                        if (number.isNullOrEmpty()) R.string.card_state_title_error
                        else if (withoutExtend) R.string.card_state_title_success_without_extend
                        else R.string.card_state_title_success
                    )
                    else -> getString(if (App.mapEnabled) R.string.card_state_title_require_payment else R.string.card_state_title_payment_unavailable)
                }
                val message = when (status) {
                    -2, 3 -> getString(R.string.card_state_message_provisioning_error)
                    -1, 0 -> getString(R.string.card_state_message_success)
                    1, 2 -> getString(
                        if (number.isNullOrEmpty()) R.string.card_state_message_activation_waiting
                        else if (withoutExtend) R.string.card_state_message_success_without_extend
                        else R.string.card_state_message_success
                    )
                    else -> getString(if (App.mapEnabled) R.string.card_state_message_need_payment else R.string.card_state_message_unknown)
                }
                showStatePanel(title, if (status == -2 || status == 3) R.drawable.logo_error else R.drawable.logo_bad, message)
            }
        }
        if (!App.mapEnabled) {
            buttonBalance.visibility = View.INVISIBLE
            buttonWarning.visibility = View.GONE
        }
    }

    private fun setButtonsText(text: Int, background: Int) {
        buttonBalance.text = getString(text)
        buttonBalance.setBackgroundResource(background)
        buttonWarning.text = getString(text)
        buttonWarning.setBackgroundResource(background)
    }

    private fun showStatePanel(title: Int, logo: Int, message: String) = showStatePanel(getString(title), logo, message)

    /** Replaces the NFC logo by a state logo and message, and slides the warning up with title. */
    private fun showStatePanel(title: String, logo: Int, message: String) {
        logoView.visibility = View.INVISIBLE
        cardStateDescription.visibility = View.INVISIBLE
        warningMessageText.text = title
        staticStateLogo.setImageResource(logo)
        staticStateLogo.visibility = View.VISIBLE
        cardStateWarningDescription.visibility = View.VISIBLE
        cardStateWarningDescription.text = message
        slideUpWarning()
    }

    private fun expDate(vid: String): String = SecureSettings.reformatDate(
        virtualCardViewModel.getCardExpDate(vid),
        DateFormats.inputFormat(),
        DateFormats.outputFormat()
    )

    private fun selectedCardKey(): String = AppHelper.getAppContext()
        .getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.regionId), Context.MODE_PRIVATE)
        .getString("virtual-card-selected", "")!!

    /** Asks before activating the card of an "activate_" page; yes refreshes it (ActionClickListener2 case 8). */
    fun showActivationDialog(cardVid: String) {
        val dialog = AdBannerDialog(requireContext())
        activationDialog = dialog
        dialog.setCancelable(true)
        dialog.setTitle(getString(R.string.card_confirm_dialog_title))
        dialog.setNegativeButton(getString(R.string.dialog_yes), ActionClickListener2(this, 8, cardVid, dialog), null)
        dialog.setPositiveButton(getString(R.string.dialog_no), View.OnClickListener { dialog.dismiss() }, null)
        dialog.show()
    }

    fun goToMainScreen() {
        (activity as NewMainActivity).selectHome()
    }

    /**
     * Opens the issue sheet for an expired card, with its number, name, color (an id looked up in
     * priceState) and profile. A visible sheet is left as it is.
     */
    fun setIssueData(cardNumber: String, name: String?, color: Int?, profile: CardProfile?) {
        issueViewModel.reset()
        issueViewModel.cardNumber = cardNumber
        issueViewModel.cardHolder = name ?: ""
        issueViewModel.profile = profile
        issueViewModel.color = virtualCardViewModel.priceState.value?.get(color ?: profile?.color?.id)
        if (!mVirtualCardContinueBottomSheetDialogFragment.isVisible) {
            try {
                mVirtualCardContinueBottomSheetDialogFragment.dismiss()
            } catch (ignore: Exception) {
            }
            mVirtualCardContinueBottomSheetDialogFragment = VirtualCardContinueBottomSheet((activity as NewMainActivity).getSheetTheme())
            mVirtualCardContinueBottomSheetDialogFragment.show(mFragmentManager, "VirtualCardContinueBottomSheetDialogFragment")
        }
    }

    // The warning panel under the names UiUpdateRunnable uses.
    var panelState get() = warningState; set(v) { warningState = v }
    val cardMessageView get() = warningContainer

    companion object {
        /** Position of the selected card in the user's card list; 0 when it is not there. */
        @JvmStatic
        fun findSelectedCardPosition(): Int = VirtualCardFragment.getPreferredCardIndex()
    }
}
