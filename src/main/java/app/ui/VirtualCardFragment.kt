/*
 * Shows the user's virtual transport cards in a swipeable pager and, below it, an NFC status
 * animation and a warning panel that describes the selected card's state. onCreateView builds the
 * views, wires the card adapter and LiveData observers from the shared VirtualCardViewModel, and
 * decides which startup dialog, if any, to show. The NFC picture is driven by setNfcState, which
 * uses nfcState and the five animated drawables to pick which ImageView is visible and which
 * animation runs. The warning panel moves through PanelState via slideUpWarning, slideDownWarning
 * and resetWarningState, and updateCheckButton chooses its text and buttons from the selected
 * card's stored id and last status.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.viewpager2.widget.ViewPager2
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.CardAmountFormatter
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.MifareHelper
import app.analytics2.SecureSettings
import app.cardlist.VirtualCardListAdapter2
import app.dispatch.UiTaskRunnable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.core.AppHelper
import androidx.viewpager2.widget.CompositePageTransformer as PageTransformerGroup
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.ServerConnectViewModel
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.VirtualCardFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Built with explicit flags by the code that opens it. A null or empty cardId means no card is
 * refreshed on start. launchedFromCard starts activation with the shared name draft. skipDialogs
 * suppresses every startup dialog. hideOptionsMenu removes the edit menu and is also handed to the
 * card adapter.
 */
class VirtualCardFragment(
    val cardId: String?,
    val launchedFromCard: Boolean,
    val skipDialogs: Boolean,
    unusedFlag: Boolean,
    val hideOptionsMenu: Boolean
) : HiltFragmentBase3() {
    /**
     * Android re-creates fragments through a public no-argument constructor, for example after a
     * configuration change. An instance made this way has a null cardId and every flag false, so
     * it behaves as a plain open of the screen.
     */
    @Suppress("unused")
    constructor() : this(null, false, false, false, false)

    /**
     * Scoped to this fragment, so a new fragment instance gets a fresh one. The view models below
     * come from activityViewModels and are shared with the host activity and its other fragments.
     */
    val virtualCardFragmentViewModel: VirtualCardFragmentViewModel by viewModels()

    val sharedCardInfoViewModel: SharedCardInfoViewModel by activityViewModels()

    val favoriteCardsViewModel: FavoriteCardsViewModel by activityViewModels()

    val virtualCardViewModel: VirtualCardViewModel by activityViewModels()

    val sharedVirtualCardIssueViewModel: SharedVirtualCardIssueViewModel by activityViewModels()

    val serverConnectViewModel: ServerConnectViewModel by activityViewModels()

    lateinit var cardScroller: ViewPager2

    // панель с предупреждением
    var warningContainer: View? = null

    /**
     * Not the pager's adapter; the ViewPager2 uses virtualCardAdapter. Built in onCreateView with
     * the child fragment manager and the host's modeIndex, and exposed again as
     * mVirtualCardBottomSheetDialogViewer.
     */
    lateinit var pagerAdapter: CardSheetLauncher

    lateinit var logoView: View

    /**
     * Never assigned in this class; the cardHolder alias below reads and writes the same field.
     */
    var nfcHelper: PersonalCardDetailsSheet? = null

    /**
     * Each of the five animated drawables is created in onCreateView and bound to one ImageView.
     * Because they are lateinit, calling setNfcState or showNfcSearching before onCreateView
     * throws UninitializedPropertyAccessException.
     */
    lateinit var animNFCSearch: AnimatedVectorDrawableCompat

    lateinit var animNFCTransition: AnimatedVectorDrawableCompat

    lateinit var animNFCFail: AnimatedVectorDrawableCompat

    lateinit var animNFCSuccess: AnimatedVectorDrawableCompat

    lateinit var animNFCRead: AnimatedVectorDrawableCompat

    /**
     * Starts true. onResume and showNfcUnavailable set it false when NFC is found off, and
     * onResume sets it true again once NFC is back and foreground dispatch has been requested.
     */
    var searchStarted = true

    /**
     * slideDownWarning moves the panel to SLIDEDOWN, and resetWarningState turns SLIDEUP into
     * HIDE. SLIDEUP and SHOW are not assigned in this class; the panelState alias lets other code
     * set them.
     */
    enum class PanelState {
        SHOW, SLIDEUP, SLIDEDOWN, HIDE
    }

    lateinit var nfcSearchImageView: ImageView
    lateinit var nfcTransitionImageView: ImageView
    lateinit var nfcReadImageView: ImageView
    lateinit var nfcSuccessImageView: ImageView
    lateinit var nfcFailImageView: ImageView
    lateinit var nfcOffImageView: ImageView
    lateinit var staticStateLogo: ImageView

    /**
     * Starts true and is set true again in onCreateView when the adapter holds more than one card.
     * The activationRequested alias shares this field.
     */
    var hasMultipleCards = true

    /**
     * Searching has no named constant and uses 0, which is also nfcState's starting value.
     * setNfcState ignores any value outside 0, 1, 2, 3, -1 and -2.
     */
    val nfcSuccessState = 3
    val nfcReadyState = 2
    val nfcReadingState = 1
    val nfcOffState = -1
    val nfcFailState = -2

    var nfcState = 0

    /**
     * Only a panel caught mid-slide-up is hidden at once, together with the warning button, and
     * marked HIDE. Both pending animations are cancelled whatever the state. slideDownWarning and
     * updateCheckButton call this first, so a new transition never runs on top of an old one.
     */
    fun resetWarningState() {

        if (warningState == PanelState.SLIDEUP) {

            warningContainer?.visibility = View.GONE
            buttonWarning.visibility = View.GONE
            warningState = PanelState.HIDE

        }

        slideDownAnimation?.cancel()
        slideUpAnimation?.cancel()
    }

    /**
     * A Kotlin var named nfcState already produces a JVM setter setNfcState(int). This function
     * would clash with it, so it is given the JVM name changeNfcState.
     */
    @JvmName("changeNfcState")
    fun setNfcState(st: Int) {

        // Repeating the current state does nothing. For example, showNfcUnavailable calling this
        // with -1 while nfcState is already -1 changes no field here.
        if (nfcState != st) {
            // Going back to searching from fail or reading goes through startNfcSearchAnim. That
            // method does nothing while the read animation still runs. From any other state, the
            // searching view is shown directly and any leftover fail, success or read animation is
            // stopped.
            if (st == 0) {
                nfcSearchImageView.post(NfcViewAction(this, 0))
                if (nfcState == nfcFailState) {
                    nfcState = st
                    startNfcSearchAnim()
                } else {
                    if (nfcState == nfcReadingState) {
                        nfcState = st
                        startNfcSearchAnim()
                    } else {
                        nfcState = st
                        showNfcSearching()
                    }
                    if (animNFCFail.isRunning) {
                        animNFCFail.stop()
                    }
                    if (animNFCSuccess.isRunning) {
                        animNFCSuccess.stop()
                    }
                    if (animNFCRead.isRunning) {
                        animNFCRead.stop()
                    }
                }
            } else if (st == nfcReadingState) {

                // Reading and ready (below) share one pattern. Only when the previous state is
                // fail, success or searching (0) is nfcState updated. Coming from searching also
                // swaps the search image for the transition image and starts the transition
                // animation.
                nfcReadImageView.post(NfcViewAction(this, 8))
                nfcSuccessImageView.post(NfcViewAction(this, 9))
                nfcOffImageView.visibility = View.INVISIBLE
                if (nfcState == nfcFailState) {
                    nfcState = st
                    nfcFailImageView.post(NfcViewAction(this, 10))
                } else if (nfcState == nfcSuccessState) {
                    nfcState = st
                    nfcSuccessImageView.post(NfcViewAction(this, 11))
                } else if (nfcState == 0) {
                    nfcState = st
                    nfcTransitionImageView.visibility = View.VISIBLE
                    nfcSearchImageView.visibility = View.INVISIBLE
                    animNFCTransition.start()
                }
            } else if (st == nfcReadyState) {

                nfcReadImageView.post(NfcViewAction(this, 12))
                nfcSuccessImageView.post(NfcViewAction(this, 13))
                nfcOffImageView.visibility = View.INVISIBLE
                if (nfcState == nfcFailState) {
                    nfcState = st
                    nfcFailImageView.post(NfcViewAction(this, 14))
                } else if (nfcState == nfcSuccessState) {
                    nfcState = st
                    nfcSuccessImageView.post(NfcViewAction(this, 15))
                } else if (nfcState == 0) {
                    nfcState = st
                    nfcTransitionImageView.visibility = View.VISIBLE
                    nfcSearchImageView.visibility = View.INVISIBLE
                    animNFCTransition.start()
                }
            } else if (st == nfcFailState) {

                // nfcState is set before the posted actions run, so a second fail request in the
                // meantime is ignored by the equality check above. The read view gets an extra
                // action only while its animation is still running.
                nfcFailImageView.post(NfcViewAction(this, 16))

                nfcOffImageView.visibility = View.INVISIBLE
                nfcState = st
                if (animNFCRead.isRunning) {
                    nfcReadImageView.post(NfcViewAction(this, 1))
                }
                nfcFailImageView.post(NfcViewAction(this, 2))
            } else if (st == nfcOffState) {
                // Both actions go to the off image view and run in the order they were posted,
                // after the current main-thread work.
                nfcState = st
                nfcOffImageView.post(NfcViewAction(this, 3))
                nfcOffImageView.post(NfcViewAction(this, 4))

            } else if (st == nfcSuccessState) {
                // Mirrors the fail branch, with the success view in place of the fail view.
                nfcSuccessImageView.post(NfcViewAction(this, 5))
                nfcState = st
                if (animNFCRead.isRunning) {
                    nfcReadImageView.post(NfcViewAction(this, 6))
                }
                nfcSuccessImageView.post(NfcViewAction(this, 7))

            }
        }


    }

    var cardTitleText: TextView? = null

    // панель с текстом предупреждения
    lateinit var warningMessageText: TextView

    lateinit var buttonBalance: Button

    lateinit var cardStateDescription: TextView

    lateinit var cardStateWarningDescription: TextView

    lateinit var buttonWarning: Button

    lateinit var tabLayout: TabLayout

    lateinit var hideWarningClickArea: View

    lateinit var buttonCardAction: Button

    lateinit var activeCardBody: TextView

    /**
     * Null until the first slide. resetWarningState cancels whichever animation is pending.
     */
    var slideUpAnimation: Animation? = null
    var slideDownAnimation: Animation? = null

    var warningState = PanelState.HIDE

    lateinit var compositePageTransformer: PageTransformerGroup

    var cardTransitionHelper: VirtualCardFirstBannerSheet? = null

    /**
     * Replaced with a new instance every time openIssueCard shows the sheet, so this reference
     * always points at the most recently created sheet.
     */
    lateinit var mVirtualCardContinueBottomSheetDialogFragment: VirtualCardContinueBottomSheet

    /**
     * Set to childFragmentManager, so sheets shown through it are children of this fragment and
     * follow its lifecycle.
     */
    lateinit var mFragmentManager: FragmentManager

    lateinit var virtualCardAdapter: VirtualCardListAdapter2

    /**
     * Kept in a field so that onDestroy can dismiss the dialog if it is still open.
     */
    var activationDialog: AdBannerDialog? = null

    /**
     * Cancelable confirmation dialog. The button labelled with dialog_yes gets a listener that
     * receives both cardVid and the dialog. The dialog_no button gets a listener that receives
     * only the dialog.
     */
    fun showCardConfirmDialog(cardVid: String?) {
        val dialog = AdBannerDialog(requireContext())
        dialog.setCancelable(true)
        dialog.setTitle(getString(R.string.card_confirm_dialog_title))
        dialog.setNegativeButton(
            getString(R.string.dialog_yes),
            ActionClickListener2(this, 7, cardVid, dialog),
            null
        )
        dialog.setPositiveButton(
            getString(R.string.dialog_no),
            DialogButtonListener(dialog, 9),
            null
        )
        dialog.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Any exception while inflating or wiring the menu is swallowed, which leaves the menu empty.
     * The edit item's click listener is set on its action view, so an item without an action view
     * gets no listener.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            if (!hideOptionsMenu) {
                inflater.inflate(R.menu.menu_virtual_card, menu)
                val menuItem: MenuItem? = menu.findItem(R.id.action_edit)
                menuItem?.actionView?.setOnClickListener(CardActionClickListener(this, 0))
            }
        } catch (e: Exception) {
        }


    }

    @SuppressLint("ResourceType", "ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class's view is discarded; the screen uses the layout inflated below.
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        super.onCreateView(inflater, container, savedInstanceState)
        Logger2.log(AppUtils.logger, "RESTORE", "onCreate $cardId")
        // Cleared on every view creation, so a recreated view starts without a pending background
        // warning.
        virtualCardViewModel.hasBackgroundWarning = false


        val root = inflater.inflate(R.layout.fragment_virtual_card, container, false)

        // Tapping the top area goes to the click listener with code 2.
        hideWarningClickArea = root.findViewById(R.id.top_container)
        hideWarningClickArea.setOnClickListener(CardActionClickListener(this, 2))


        warningContainer = root.findViewById(R.id.warning_panel_container)

        warningMessageText = root.findViewById(R.id.warning_panel)


        // The initial card data is the current profileState value, read once here. The result can
        // be null if that LiveData has not been set yet.
        virtualCardAdapter = VirtualCardListAdapter2(
            requireContext(),
            true,
            virtualCardViewModel.profileState.value,
            hideOptionsMenu
        )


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

        // The host must be a FastPayActivity. Each of the three casts below throws
        // ClassCastException in any other activity.
        pagerAdapter = CardSheetLauncher(
            childFragmentManager,
            (activity as FastPayActivity).modeIndex,
            virtualCardViewModel,
            requireContext()
        )
        cardTransitionHelper = VirtualCardFirstBannerSheet((activity as FastPayActivity).modeIndex)

        mVirtualCardContinueBottomSheetDialogFragment =
            VirtualCardContinueBottomSheet((activity as FastPayActivity).modeIndex)

        // create returns null if the drawable cannot be loaded. The !! turns that into an
        // immediate crash, so the lateinit fields are never left unset.
        animNFCSearch =

            AnimatedVectorDrawableCompat.create(
                requireActivity(),
                R.drawable.nfc_search
            )!!

        animNFCTransition =

            AnimatedVectorDrawableCompat.create(
                requireActivity(),
                R.drawable.nfc_transition
            )!!

        animNFCRead = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.nfc_read
        )!!

        animNFCSuccess =
            AnimatedVectorDrawableCompat.create(
                requireActivity(),
                R.drawable.nfc_success
            )!!

        animNFCFail =
            AnimatedVectorDrawableCompat.create(
                requireActivity(),
                R.drawable.nfc_fail
            )!!

        nfcSearchImageView.setImageDrawable(animNFCSearch)
        nfcReadImageView.setImageDrawable(animNFCRead)
        nfcTransitionImageView.setImageDrawable(animNFCTransition)
        nfcSuccessImageView.setImageDrawable(animNFCSuccess)
        nfcFailImageView.setImageDrawable(animNFCFail)
        // Every NFC view starts invisible. The code after the observers decides between the
        // searching and off pictures once NFC availability is known.
        nfcSearchImageView.visibility = View.INVISIBLE
        nfcTransitionImageView.visibility = View.INVISIBLE
        nfcReadImageView.visibility = View.INVISIBLE
        nfcSuccessImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.INVISIBLE
        // Each drawable's callback gets its own index, from 0 for search to 4 for fail.
        animNFCSearch.registerAnimationCallback(NfcAnimationCallback3(0, this))

        animNFCTransition.registerAnimationCallback(NfcAnimationCallback3(1, this))
        animNFCRead.registerAnimationCallback(NfcAnimationCallback3(2, this))
        animNFCSuccess.registerAnimationCallback(NfcAnimationCallback3(3, this))

        animNFCFail.registerAnimationCallback(NfcAnimationCallback3(4, this))


        // LiveData observers registered with viewLifecycleOwner only receive values once the view
        // lifecycle has started, and they stop when the view is destroyed.
        virtualCardViewModel.cardsState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 1))

        tabLayout = root.findViewById(R.id.tab_layout)
        logoView = root.findViewById(R.id.logo_view)
        cardScroller = root.findViewById(R.id.view_pager)

        // Отключаем clipping
        cardScroller.clipToPadding = false
        // With clipping off, neighbouring cards can draw into the pager's padding. Pages scaled by
        // the transformer can also draw past their own bounds.
        cardScroller.clipChildren = false


        // Настраиваем offscreen limit для предзагрузки соседних страниц
        cardScroller.offscreenPageLimit = 3

        // A composite transformer so that more transformers can be added later. For now it holds
        // one scaling transformer.
        compositePageTransformer = PageTransformerGroup()

        compositePageTransformer.addTransformer(PageScaleTransformer(1))

        // Устанавливаем transformer
        cardScroller.setPageTransformer(compositePageTransformer)

        cardScroller.adapter = virtualCardAdapter
        cardScroller.isUserInputEnabled = true


        // Отключаем overscroll у внутреннего RecyclerView
        try {
            // ViewPager2 holds its pages in an internal RecyclerView at child index 0. The safe
            // cast leaves overscroll unchanged if that child is something else, and the catch
            // covers any other failure.
            val recyclerView = cardScroller.getChildAt(0) as? RecyclerView
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
        }

        cardScroller.registerOnPageChangeCallback(PageChangeDispatcher(this, 1))





        // The codes 0 to 5 on one callback class select which action runs for each adapter event.
        virtualCardAdapter.onNewCardClick = VirtualCardCallbacks(this, 0)
        virtualCardAdapter.onCardSelected = VirtualCardCallbacks(this, 1)
        virtualCardAdapter.onDetailsClick = VirtualCardCallbacks(this, 2)
        virtualCardAdapter.onActivateClick = VirtualCardCallbacks(this, 3)
        virtualCardAdapter.onLogoClick = VirtualCardCallbacks(this, 4)

        virtualCardAdapter.registerAdapterDataObserver(VirtualCardAdapterObserver(0))
        virtualCardAdapter.onDataChanged = VirtualCardCallbacks(this, 5)

        virtualCardViewModel.cardNumbersState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 12))

        virtualCardViewModel.priceState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 11))
        virtualCardViewModel.profilesState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 13))
        virtualCardViewModel.profileListState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 14))

        // Card profile and colour data are observed only when this feature flag is on.
        // onViewCreated checks the same flag.
        if (FeatureFlags.isCardFlagEnabled()) {

            virtualCardViewModel.cardProfilesState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 15))

            virtualCardViewModel.cardColorsState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 16))
        }



        virtualCardViewModel.refreshingState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 17))

        // At this point itemCount reflects only the data given to the adapter's constructor. The
        // page is jumped to without animation. With three cards and a stored preferred index of 2,
        // the pager opens on the third card.
        if (virtualCardAdapter.itemCount > 1) {
            hasMultipleCards = true
            Logger2.log(AppUtils.logger, "CARD-SCROLLER", "SET 2")
            cardScroller.setCurrentItem(getPreferredCardIndex(), false)
        }
        // Tabs are hidden for zero or one card. The mediator still attaches and creates one tab
        // for each adapter item.
        tabLayout.visibility = if (virtualCardAdapter.itemCount > 1) View.VISIBLE else View.GONE
        val mediator = TabLayoutMediator(tabLayout, cardScroller, TaskDispatcher(this, 3))
        mediator.attach()




        // Initialize UI elements
        cardTitleText = root.findViewById(R.id.text_view_card_title)
        buttonBalance = root.findViewById(R.id.button_balance)
        buttonWarning = root.findViewById(R.id.button_warning)
        buttonCardAction = root.findViewById(R.id.button_details)
        // The details button and hint text start hidden. Nothing in this class shows them again.
        buttonCardAction.visibility = View.GONE

        activeCardBody = root.findViewById(R.id.text_view_hint)
        activeCardBody.visibility = View.GONE

        buttonBalance.setOnClickListener(CardActionClickListener(this, 9))
        buttonWarning.setOnClickListener(CardActionClickListener(this, 1))

        virtualCardViewModel.warningState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 0))
        virtualCardViewModel.messageState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 2))
        virtualCardViewModel.periodsState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 3))
        virtualCardViewModel.visualInfoState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 4))
        virtualCardViewModel.cardStatusState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 5))
        virtualCardViewModel.pricesState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 6))
        virtualCardViewModel.errorState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 7))
        virtualCardViewModel.balanceState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 8))

        virtualCardViewModel.shortcutState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 9))

        // Requests profile data. The results reach the screen through the observers registered
        // above.
        virtualCardViewModel.loadProfiles(0)

        // A zero delay still queues the task behind the current main-thread work, so it runs after
        // onCreateView has returned.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(UiTaskRunnable(7, this, handler), 0)


        // NFC must be both present and switched on to show the searching animation. Otherwise the
        // off picture and message are shown and nfcState becomes -1.
        if (AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
            showNfcSearching()
        } else {
            showNfcUnavailable()
        }

        logoView.visibility = View.INVISIBLE
        staticStateLogo.visibility = View.INVISIBLE

        cardStateDescription.visibility = View.INVISIBLE


        Logger2.log(AppUtils.logger, "VIR_POS", "updateCheckButton execute 3")
        // A current card key starting with "activate_" selects the activation layout of the
        // warning panel.
        updateCheckButton(virtualCardAdapter.getCardKey(cardScroller.currentItem).startsWith("activate_"))
        setHasOptionsMenu(true)


        // Back navigation is turned off while activation runs with the name draft shared by the
        // activity.
        if (launchedFromCard) {
            (activity as FastPayActivity).setBackEnabled(false)
            virtualCardViewModel.activateCard(requireActivity(), sharedCardInfoViewModel.nameDraft)
        }

        // Startup dialogs are considered only when not skipped and not launched from a card, and
        // only when the user already has cards. At most one of the two dialogs is shown.
        if (skipDialogs) {
            (activity as FastPayActivity).setBackEnabled(false)
        } else if (!launchedFromCard && virtualCardViewModel.hasUserCards()) {
            // warningShown is set before show(), so this NFC dialog appears at most once per
            // fragment instance, even if the view is created again.
            if (!AppUtils.isNfcEnabled() && !warningShown) {


                activationDialog = AdBannerDialog(requireContext())
                activationDialog?.setCancelable(false)
                activationDialog?.setTitle(getString(R.string.nfc_disabled_dialog_title))
                activationDialog?.setNegativeButton(
                    getString(R.string.cancel),
                    CardActionClickListener(this, 5),
                    null
                )
                activationDialog?.setPositiveButton(
                    getString(R.string.nfc_enable_action),
                    CardActionClickListener(this, 6),
                    null
                )
                warningShown = true
                activationDialog?.show()
            } else if (!VirtualCardViewModel.shouldShowBackgroundWarning()) {
                // The 30-day limit is measured with abs(), so a stored time in the future, for
                // example after the clock was set back, also counts as expired. With no stored
                // value the default 0 makes the difference huge, so the first check always passes.
                // Thirty days is 2,592,000,000 ms.
                val now = System.currentTimeMillis()
                val interval = TimeUnit.DAYS.toMillis(30)
                // предупреждение о фоновой работе показывается не чаще раза в 30 дней
                if (kotlin.math.abs(
                        now - AppHelper.getAppContext()
                            .getSharedPreferences("settings", Context.MODE_PRIVATE)
                            .getLong("virtual-card-last-background-warning", 0)
                    ) > interval
                ) {
                    // The timestamp, the reset counter, the cleared check flag and the check time
                    // are all written before the dialog appears. The 30-day limit therefore holds
                    // even if the dialog is never answered.
                    AppUtils.putLong(
                        "virtual-card-last-background-warning",
                        System.currentTimeMillis()
                    )
                    AppUtils.putInt(0, "settings", "virtual-card-background-warning-required-counter")
                    AppUtils.setBackgroundCheckDone(false)
                    AppUtils.putLong(
                        "virtual-card-last-background-check",
                        System.currentTimeMillis()
                    )
                    backgroundWarningDialog = AdBannerDialog(requireContext())
                    backgroundWarningDialog?.setCancelable(false)
                    backgroundWarningDialog?.setTitle(getString(R.string.background_warning_dialog_title))
                    backgroundWarningDialog?.setNegativeButton(
                        getString(R.string.later),
                        CardActionClickListener(this, 3),
                        null
                    )
                    backgroundWarningDialog?.setPositiveButton(
                        getString(R.string.enable),
                        CardActionClickListener(this, 4),
                        null
                    )
                    backgroundWarningDialog?.show()
                }
            }
        }

        // Colour data is observed only after the dialogs are set up, which is later than the other
        // observers.
        virtualCardViewModel.colorState.observe(viewLifecycleOwner, VirtualCardObserver2(this, 10))

        Logger2.log(AppUtils.logger, "RESTORE", "CHECK $cardId")
        // A non-empty cardId disables back navigation and asks the view model to refresh that
        // card.
        if (cardId != null && cardId.isNotEmpty()) {
            Logger2.log(AppUtils.logger, "RESTORE", cardId)
            (activity as FastPayActivity).setBackEnabled(false)
            virtualCardViewModel.refreshCardByNumber(cardId)
        }


        val statisticsContainer: View = root.findViewById(R.id.statistics_container)
        // A global layout listener fires on every layout pass of the tree. The listener is not
        // removed here, so its handler runs for as long as the view exists.
        statisticsContainer.viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener2(this, 4))

        return root
    }



    var warningShown = false

    var pendingDialog: AdBannerDialog? = null
    var backgroundWarningDialog: AdBannerDialog? = null



    /**
     * Each dismiss sits in its own try block, so a failure closing one dialog does not stop the
     * others from being dismissed before super.onDestroy().
     */
    override fun onDestroy() {
        try {
            pendingDialog?.dismiss()
        } catch (_: Exception) {}
        try {
            backgroundWarningDialog?.dismiss()
        } catch (_: Exception) {}
        try {
            activationDialog?.dismiss()
        } catch (_: Exception) {}
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            // searchStarted becomes false once NFC is found off, so showNfcUnavailable runs once
            // per outage. A later resume with NFC on again re-enables foreground dispatch and sets
            // it back to true. Exceptions from either path are ignored.
            if (!(AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) && searchStarted) {
                searchStarted = false
                showNfcUnavailable()
            } else if (!searchStarted && AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
                try {
                    MifareHelper.enableNfcForegroundDispatch(requireActivity())
                } catch (ignored: Exception) {
                }
                searchStarted = true
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs after onCreateView has returned the view, so the delayed tasks can reach every view
     * field. The action with code 18 is always posted 2 seconds later, whatever the flag.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (FeatureFlags.isCardFlagEnabled()) {
            val handler = Handler(Looper.getMainLooper())
            val task = NfcViewAction(this, 17)
            val profiles = virtualCardViewModel.cardProfilesState.value as Map<*, *>?
            // при уже загруженных профилях карт задача откладывается на секунду
            handler.postDelayed(task, if (profiles != null && profiles.isNotEmpty()) 1000L else 0L)
        }
        Handler(Looper.getMainLooper()).postDelayed(NfcViewAction(this, 18), 2000L)
    }

    /**
     * Sets the off picture directly, then records -1 through setNfcState. If nfcState is already
     * -1, only these direct view changes take effect.
     */
    fun showNfcUnavailable() {
        searchStarted = false
        nfcSearchImageView.visibility = View.INVISIBLE
        nfcTransitionImageView.visibility = View.INVISIBLE
        nfcReadImageView.visibility = View.INVISIBLE
        nfcSuccessImageView.visibility = View.INVISIBLE
        nfcFailImageView.visibility = View.INVISIBLE
        nfcOffImageView.visibility = View.VISIBLE
        cardStateDescription.text = getString(R.string.nfc_off_message)
        setNfcState(nfcOffState)

    }


    /**
     * Rebuilds the warning panel and the two buttons for the currently selected card. It first
     * cancels or starts hiding the panel, so every branch below begins from a panel that is hidden
     * or sliding down. Each branch that shows a warning ends with slideUpWarning.
     */
    fun updateCheckButton(forActivation: Boolean) {


        Logger2.log(AppUtils.logger, "VIR_POS", "updateCheckButton start")


        resetWarningState()


        // If resetWarningState has just changed SLIDEUP into HIDE, this call returns at once.
        // Otherwise it starts the slide-down, which the slideUpWarning calls below can then
        // reverse.
        slideDownWarning(false)


        if (forActivation) {

            Logger2.log(AppUtils.logger, "VIR_POS", "updateCheckButton card for activate")
            buttonBalance.visibility = View.VISIBLE
            buttonBalance.text = getString(R.string.activation_card)
            buttonBalance.setBackgroundResource(R.drawable.ticket_button_border)

            buttonWarning.text = getString(R.string.activation_card)
            buttonWarning.setBackgroundResource(R.drawable.ticket_button_border)

            buttonBalance.visibility = View.INVISIBLE
            buttonWarning.visibility = View.VISIBLE

            logoView.visibility = View.INVISIBLE
            cardStateDescription.visibility = View.INVISIBLE
            warningMessageText.text = getString(R.string.card_state_title_require_activation)
            staticStateLogo.setImageResource(R.drawable.logo_warning)
            staticStateLogo.visibility = View.VISIBLE
            cardStateWarningDescription.visibility = View.VISIBLE
            cardStateWarningDescription.text = getString(R.string.card_state_message_require_activation)

            Logger2.log(AppUtils.logger, "VIRTUAL_WARNING_UP", "6")
            slideUpWarning()
            // With App.mapEnabled off, both buttons are hidden here, just as the final check at
            // the end of the else branch hides them.
            if (!App.mapEnabled) {
                buttonBalance.visibility = View.INVISIBLE
                buttonWarning.visibility = View.GONE
            }
        } else {

            Logger2.log(AppUtils.logger, "VIR_POS", "updateCheckButton default card")

            // The selected card id comes from a preferences file chosen by region group and region
            // id. When nothing is stored the empty default is used, and the status checks below
            // then see no card for it.
            val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(
                SecureSettings.getRegionGroup(),
                AppState.regionId
            )

            val selectedVid = AppHelper.getAppContext()
                .getSharedPreferences(regionalVCardGroupName, Context.MODE_PRIVATE)
                .getString("virtual-card-selected", "")!!

            // Status 200 together with a known card number means the card was issued. Any other
            // combination falls through to the status-by-status messages further down.
            if (virtualCardViewModel.getCardLastStatus(selectedVid) == 200 &&
                !virtualCardViewModel.cardNumbersByVid.value?.get(selectedVid)?.number.isNullOrEmpty()
            ) {
                Logger2.log(AppUtils.logger, "STATE", "0")

                buttonBalance.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE

                // The flag lookup runs only for a fresh status. If it throws, isFlagged stays
                // false and the card is treated as unflagged.
                val noBalance = virtualCardViewModel.isStatusStale(selectedVid)
                var isFlagged = false
                if (!noBalance) {
                    try {
                        isFlagged = App.lockHolder.isVidFlagged(selectedVid)
                    } catch (e: Exception) {
                    }
                }

                if (!noBalance && !isFlagged) {
                    Logger2.log(AppUtils.logger, "STATE", "2")

                    if (virtualCardViewModel.getCardExpDateStatus(selectedVid) == VirtualCardExpDateStatus.EXPIRED) {

                        buttonBalance.text = getString(R.string.expired_check)
                        buttonBalance.setBackgroundResource(R.drawable.ticket_button_border)

                        buttonWarning.text = getString(R.string.expired_check)
                        buttonWarning.setBackgroundResource(R.drawable.ticket_button_border)

                        buttonBalance.visibility = View.INVISIBLE
                        buttonWarning.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE


                        logoView.visibility = View.INVISIBLE
                        cardStateDescription.visibility = View.INVISIBLE

                        // A date that cannot be reformatted lands in the catch. There the panel is
                        // only slid down if it is already SHOW, and the warning title keeps its
                        // earlier text.
                        try {
                            warningMessageText.text = String.format(
                                getString(R.string.card_state_title_expired),
                                SecureSettings.reformatDate(
                                    virtualCardViewModel.getCardExpDate(selectedVid),
                                    DateFormats.inputFormat(),
                                    DateFormats.outputFormat()
                                )
                            )

                            staticStateLogo.setImageResource(R.drawable.logo_warning)
                            staticStateLogo.visibility = View.VISIBLE
                            cardStateWarningDescription.visibility = View.VISIBLE
                            cardStateWarningDescription.text =
                                getString(R.string.card_state_message_expired)

                            slideUpWarning()
                        } catch (e: Exception) {
                            if (warningState == PanelState.SHOW) {
                                this.slideDownWarning(false)
                            }
                        }
                    } else {

                        buttonBalance.text = getString(R.string.check_balance)
                        buttonBalance.setBackgroundResource(R.drawable.button_border)

                        buttonWarning.text = getString(R.string.check_balance)
                        buttonWarning.setBackgroundResource(R.drawable.button_border)
                        logoView.visibility = View.VISIBLE
                        cardStateDescription.visibility = View.VISIBLE

                        staticStateLogo.visibility = View.INVISIBLE
                        cardStateWarningDescription.visibility = View.INVISIBLE

                        // A LIMITED card still shows the logo and description, but the title names
                        // the limit date and the panel slides up. Any other status hides a panel
                        // already in SHOW.
                        if (virtualCardViewModel.getCardExpDateStatus(selectedVid) == VirtualCardExpDateStatus.LIMITED) {
                            buttonBalance.visibility = View.INVISIBLE
                            buttonWarning.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE


                            warningMessageText.text = String.format(
                                getString(R.string.card_state_title_limited),
                                SecureSettings.reformatDate(
                                    virtualCardViewModel.getCardExpDate(selectedVid),
                                    DateFormats.inputFormat(),
                                    DateFormats.outputFormat()
                                )
                            )


                            slideUpWarning()
                        } else if (warningState == PanelState.SHOW) {
                            this.slideDownWarning(false)
                        }
                    }
                } else {

                    // A stale status or a flagged card gets the payment-required text, or
                    // payment-unavailable when App.mapEnabled is off, together with the bad logo.
                    buttonBalance.text = getString(R.string.check_balance)
                    buttonBalance.setBackgroundResource(R.drawable.button_border)

                    buttonWarning.text = getString(R.string.check_balance)
                    buttonWarning.setBackgroundResource(R.drawable.button_border)

                    buttonBalance.visibility = View.INVISIBLE
                    buttonWarning.visibility = View.GONE
                    logoView.visibility = View.INVISIBLE
                    cardStateDescription.visibility = View.INVISIBLE
                    warningMessageText.text = getString(
                        if (App.mapEnabled) R.string.card_state_title_require_payment
                        else R.string.card_state_title_payment_unavailable
                    )
                    staticStateLogo.setImageResource(R.drawable.logo_bad)
                    staticStateLogo.visibility = View.VISIBLE
                    cardStateWarningDescription.visibility = View.VISIBLE
                    cardStateWarningDescription.text = getString(
                        if (App.mapEnabled) R.string.card_state_message_need_payment
                        else R.string.card_state_message_unknown
                    )
                    slideUpWarning()
                }

            } else {

                buttonBalance.visibility = View.INVISIBLE
                buttonBalance.setBackgroundResource(R.drawable.ticket_button_border)
                logoView.visibility = View.INVISIBLE
                cardStateDescription.visibility = View.INVISIBLE
                // Last status picks the title. For -2 or 3 it is the synchronization text with the
                // card price. For -1 or 0 it is success if the card has a number, otherwise no
                // owner. For 1 or 2 with a number it is success, or the no-extend variant when a
                // period exists and its extend price is 0 or less; without a number it is the
                // error text. Any other value gives the payment text.
                warningMessageText.text = when (virtualCardViewModel.getCardLastStatus(selectedVid)) {
                    -2, 3 -> {
                        String.format(
                            getString(R.string.card_state_title_synchronization),
                            CardAmountFormatter.formatAmount(requireActivity(), FeatureFlags.getVirtualCardPrice())
                        )
                    }
                    -1, 0 -> {
                        val failedNumber = virtualCardViewModel.cardNumbersByVid.value?.get(selectedVid)?.number
                        if (!failedNumber.isNullOrEmpty()) {
                            getString(R.string.card_state_title_success)
                        } else {
                            getString(R.string.card_state_title_no_owner)
                        }
                    }
                    1, 2 -> {
                        val successNumber = virtualCardViewModel.cardNumbersByVid.value?.get(selectedVid)?.number
                        if (!successNumber.isNullOrEmpty()) {
                            val period = virtualCardViewModel.periodMapState.value?.get(selectedVid)
                            if (period != null && virtualCardViewModel.getExtendPrice(period) <= 0) {
                                getString(R.string.card_state_title_success_without_extend)
                            } else {
                                getString(R.string.card_state_title_success)
                            }
                        } else {
                            getString(R.string.card_state_title_error)
                        }
                    }
                    else -> {
                        getString(
                            if (App.mapEnabled) R.string.card_state_title_require_payment
                            else R.string.card_state_title_payment_unavailable
                        )
                    }
                }
                // Statuses -2 and 3 get the error logo. Every other status, including 200 without
                // a number, gets the bad logo.
                staticStateLogo.setImageResource(
                    when (virtualCardViewModel.getCardLastStatus(selectedVid)) {
                        -2, 3 -> R.drawable.logo_error
                        else -> R.drawable.logo_bad
                    }
                )
                staticStateLogo.visibility = View.VISIBLE
                cardStateWarningDescription.visibility = View.VISIBLE
                cardStateWarningDescription.text = when (virtualCardViewModel.getCardLastStatus(selectedVid)) {
                    -2, 3 -> {
                        getString(R.string.card_state_message_provisioning_error)
                    }
                    -1, 0 -> {
                        getString(R.string.card_state_message_success)
                    }
                    1, 2 -> {
                        val activeNumber = virtualCardViewModel.cardNumbersByVid.value?.get(selectedVid)?.number
                        if (!activeNumber.isNullOrEmpty()) {
                            val period = virtualCardViewModel.periodMapState.value?.get(selectedVid)
                            if (period != null && virtualCardViewModel.getExtendPrice(period) <= 0) {
                                getString(R.string.card_state_message_success_without_extend)
                            } else {
                                getString(R.string.card_state_message_success)
                            }
                        } else {
                            getString(R.string.card_state_message_activation_waiting)
                        }
                    }
                    else -> {
                        getString(
                            if (App.mapEnabled) R.string.card_state_message_need_payment
                            else R.string.card_state_message_unknown
                        )
                    }
                }
                slideUpWarning()
            }


            // Applies to both outer branches, so with App.mapEnabled off neither button is left
            // visible on this path.
            if (!App.mapEnabled) {
                buttonBalance.visibility = View.INVISIBLE
                buttonWarning.visibility = View.GONE
            }
        }
    }

    // Прячет панель предупреждения, если она заходит на полосу вкладок или слайдер с картами
    fun updateWarningVisibility() {
        try {
            // Если панель не видна, ничего не делаем
            if (warningContainer == null || warningContainer!!.visibility != View.VISIBLE) {
                return
            }

            // Проверяем, пересекается ли панель с полосками (таблица или слайдер с картами)
            val stripBottom: Int = if (tabLayout.visibility == View.VISIBLE) {
                tabLayout.bottom
            } else {
                cardScroller.bottom
            }
            val warningTop = warningContainer!!.top

            // Панель ниже полосы и не пересекается с ней
            if (warningTop > stripBottom) {
                return
            }
        } catch (e: Exception) {
            return
        }

        // Панель пересекается с полосками, убираем её
        val isButtonVisible = buttonWarning.visibility == View.VISIBLE
        slideDownWarning(isButtonVisible)
    }

    var pendingRestore = false

    /**
     * Fills the shared issue view model for the continue sheet. The first argument is stored as
     * cardNumber, with null becoming "", and validUntil is stored as cardHolder. The colour is
     * looked up in priceState by the profile's colour id and is null when either is missing.
     */
    fun openIssueCard(cardHolder: String?, validUntil: String, step: Int, profile: CardProfile?) {
        sharedVirtualCardIssueViewModel.reset()
        sharedVirtualCardIssueViewModel.cardNumber = cardHolder ?: ""
        sharedVirtualCardIssueViewModel.issueStep = step
        sharedVirtualCardIssueViewModel.cardHolder = validUntil
        sharedVirtualCardIssueViewModel.profile = profile
        sharedVirtualCardIssueViewModel.color = virtualCardViewModel.priceState.value?.get(profile?.color?.id)
        // A visible sheet is left alone, so repeated calls do not stack sheets. Otherwise the old
        // instance is dismissed, with errors from a never-shown sheet ignored, and a fresh
        // instance is shown under a fixed tag in the child fragment manager.
        if (!mVirtualCardContinueBottomSheetDialogFragment.isVisible)
        {
            try {
                mVirtualCardContinueBottomSheetDialogFragment.dismiss()
            } catch (ignore: Exception) {

            }
            mVirtualCardContinueBottomSheetDialogFragment =
                VirtualCardContinueBottomSheet((activity as FastPayActivity).modeIndex)
            mVirtualCardContinueBottomSheetDialogFragment.show(
                mFragmentManager,
                "VirtualCardContinueBottomSheetDialogFragment"
            )

        }
    }

    /**
     * Waits for the read animation. If it is still running, nothing changes here and the search
     * picture is not shown by this call.
     */
    fun startNfcSearchAnim() {

        if (!animNFCRead.isRunning) {

            nfcSearchImageView.visibility = View.VISIBLE

            nfcTransitionImageView.visibility = View.INVISIBLE

            nfcReadImageView.visibility = View.INVISIBLE

            nfcSuccessImageView.visibility = View.INVISIBLE

            nfcFailImageView.visibility = View.INVISIBLE

            nfcOffImageView.visibility = View.INVISIBLE
            animNFCSearch.start()
        }

    }

    /**
     * Unlike startNfcSearchAnim, this always switches to the search view and starts its animation,
     * even while a read animation is running.
     */
    fun showNfcSearching() {
        nfcSearchImageView.post(NfcViewAction(this, 21))


        nfcSearchImageView.visibility = View.VISIBLE
        animNFCSearch.start()

        nfcTransitionImageView.visibility = View.INVISIBLE

        nfcReadImageView.visibility = View.INVISIBLE

        nfcSuccessImageView.visibility = View.INVISIBLE

        nfcFailImageView.visibility = View.INVISIBLE

        nfcOffImageView.visibility = View.INVISIBLE
    }

    /**
     * Does nothing when the panel is already hidden. The 150 ms slide animation plays while the
     * warning button is hidden at once. The finishing step is posted at 100 ms with hideButton, so
     * it runs before the animation ends.
     */
    fun slideDownWarning(hideButton: Boolean) {

        if (warningState == PanelState.HIDE) {

            return  // already hidden
        }
        Logger2.log(AppUtils.logger, "ANIM", "DOWNFAST | " + warningState.name)

        resetWarningState()
        warningState = PanelState.SLIDEDOWN

        // A new Animation object is loaded on each call, so the one resetWarningState cancels is
        // always the latest.
        slideDownAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_down)


        slideDownAnimation?.setDuration(150)

        warningContainer?.startAnimation(slideDownAnimation)
        buttonWarning.visibility = View.GONE
        Handler(Looper.getMainLooper()).postDelayed(
            UiUpdateRunnable(1, this, hideButton),
            100
        )
    }

    /**
     * Only a hidden or sliding-down panel can start showing. SHOW and SLIDEUP are ignored, so
     * repeated calls do not queue several slide-ups.
     */
    fun slideUpWarning() {
        Logger2.log(AppUtils.logger, "ANIM", "UP | " + warningState.name)
        // the states when we can start show
        if (warningState == PanelState.HIDE || warningState == PanelState.SLIDEDOWN) {
            // Both this step and slideDownWarning's are posted with a 100 ms delay. When both are
            // posted in one pass, as in updateCheckButton, the slide-down step is due first and
            // runs first.
            Handler(Looper.getMainLooper()).postDelayed(NfcViewAction(this, 20), 100)
        }
    }

    // The members above under the names the screen's observers and callbacks use.
    val cardInfoViewModel get() = sharedCardInfoViewModel
    var panelState get() = warningState; set(v) { warningState = v }
    val cardMessageView get() = warningContainer
    val issueViewModel get() = sharedVirtualCardIssueViewModel
    val initialCardId get() = cardId
    val initialActivateCardId get() = cardId
    val fromParent get() = launchedFromCard
    val fromTransport get() = skipDialogs
    /**
     * Property delegation to a property reference makes these aliases read and write the very
     * fields they name, not copies of them.
     */
    var activationRequested by ::hasMultipleCards
    var cardHolder by ::nfcHelper
    /**
     * The getter throws NullPointerException while cardTransitionHelper is null. onCreateView sets
     * it, so reads are only valid after the view exists.
     */
    var mVirtualCardFirstBannerBottomSheetDialogFragment: VirtualCardFirstBannerSheet
        get() = cardTransitionHelper!!
        set(value) { cardTransitionHelper = value }
    val mVirtualCardBottomSheetDialogViewer get() = pagerAdapter
    val newCardView get() = warningContainer
    val warningView get() = warningContainer
    val buttonRestoreDescription get() = activeCardBody
    /** The resting NFC states in which the card pager and balance button accept input. */
    val actionStateIdle get() = nfcOffState
    /**
     * actionStateIdle and viewCloneState both resolve to nfcOffState (-1). The success and fail
     * aliases resolve to 3 and -2.
     */
    val actionStateSuccess get() = nfcSuccessState
    val actionStateError get() = nfcFailState
    val viewCloneState get() = nfcOffState
    val viewSuccessState get() = nfcSuccessState
    val viewFailState get() = nfcFailState

    companion object {
        // Позиция выбранной карты в списке карт, заданном пользователем; 0, если её там нет
        @JvmStatic
        fun getPreferredCardIndex(): Int {
            var index = 0
            try {
                // Both preference names are built from the same region group and region id, so the
                // selected id and the user's card list are read from one file.
                val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(
                    SecureSettings.getRegionGroup(),
                    AppState.regionId
                )
                val selectedVid = AppHelper.getAppContext()
                    .getSharedPreferences(regionalVCardGroupName, Context.MODE_PRIVATE)
                    .getString("virtual-card-selected", "")
                val userSetGroupName = SettingsKeys.getRegionalVCardGroupName(
                    SecureSettings.getRegionGroup(),
                    AppState.regionId
                )
                val userSet = AppHelper.getAppContext()
                    .getSharedPreferences(userSetGroupName, Context.MODE_PRIVATE)
                    .getString("virtual-card-user-set", null)
                // The user's list is stored as ids joined by "|". A missing list becomes empty,
                // which gives position -1.
                val cards: Collection<String> = userSet?.split("|") ?: emptyList()
                val position = ArrayList(cards).indexOf(selectedVid)
                // Position 0, not found (-1) and any exception all give 0. For example, a list
                // "a|b|c" with "c" selected returns 2, and with "a" selected returns 0.
                if (position > 0) {
                    index = position
                }
            } catch (e: Exception) {
            }
            return index
        }
    }

}
