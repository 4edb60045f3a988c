/*
 * Hosts a card flow made of child screens and decides which one to open from its constructor
 * arguments. Each screen change is launched as a coroutine on lifecycleScope. Incoming NFC tags
 * and back presses go to whichever child screen field is currently visible, checked in a fixed
 * priority order. State that several screens read, such as the selected operation, the status
 * index and pendingColor, lives in the activity-scoped SharedCardInfoViewModel, and back
 * navigation reads it to pick the previous screen. handleError turns ApiException codes into
 * snackbars, a cleared session or a return to the splash screen. The wrapped context is built
 * lazily in getContext or onAttach, and the component manager is built lazily in
 * generatedComponent.
 */
package app.main

import android.app.Activity
import android.content.Context
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import ru.cyvezo.transport.api.models.operation.OperationItem
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.api.ApiException
import app.ui.AttachCardSyncJob
import app.ui.AttachCardTagCoroutine
import app.ui.CardAmountFragment
import app.ui.CardBalanceFragment
import app.ui.CardCreatedFragment
import app.ui.CardInfoFragment
import app.ui.CardInfoFragment2
import app.ui.CardNumberFragment
import app.ui.CardOperationsFragment
import app.ui.CardStateRunnable
import app.ui.CardWebFragment
import app.ui.CardsListFragment
import app.ui.DispatchRunnable
import app.ui.NfcCardFragment
import app.ui.NfcCardFragment2
import app.ui.OperationDetailFragment
import app.ui.PaymentMethodFragment
import app.ui.SharedCardInfoFragment
import app.ui.TripsFragment
import app.ui.ValueObserver
import app.ui.VirtualCardFragment2
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import deeplink.DeeplinkOperationData
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.activity.TransportCardFragmentViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

/**
 * The entry path is picked in onCreateView. hasCardInput takes priority over cardInput, and
 * cardInput over the default NFC or attach path. nfcTag is read only in that default path.
 * cardNumberArg, isNewCard, cardNameArg and isFromNfc reach loadCardData only when hasCardInput is
 * true. Every parameter has a default, so Kotlin also generates a no-argument constructor, and a
 * fragment built through it takes the default branch.
 */
class CardOperationFragment(
    val nfcTag: Tag? = null,
    val cardInput: DeeplinkOperationData? = null,
    val hasCardInput: Boolean = false,
    val isFromNfc: Boolean = false,
    val cardNumberArg: String? = null,
    val isNewCard: Boolean = false,
    val cardNameArg: String? = null
) : Fragment(), GeneratedComponentManager<Any> {

    /**
     * Wraps the default factory so that the viewModels and activityViewModels delegates below get
     * their instances from the Hilt-aware factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Both overlays are assigned only in onCreateView. loadView and loadViewBlue dereference them
     * with !!, so reading either getter before the view exists throws NullPointerException.
     */
    var primaryView: View? = null
    var secondaryView: View? = null
    /** The two spinner overlays: the plain one and the one over the blue header. */
    val loadView: View get() = primaryView!!
    val loadViewBlue: View get() = secondaryView!!
    /**
     * Drives the two-press exit from webViewFragment. The first press sets it and shows a
     * snackbar, and a second press while it is set leaves the screen. onPause clears it whenever
     * the web screen is visible.
     */
    var backPressedOnce = false
    /**
     * While true, a back press on rootFragment with the new status and a back press on
     * cardInfoFragment do nothing.
     */
    var isCardLocked = false
    /**
     * None of these screen references is assigned in this class. onTagRead and onBackPressed test
     * them with isVisible, and the order of those tests decides which screen wins if more than one
     * is visible.
     */
    var mainCardFragment: NfcCardFragment? = null
    var cardNumberFragment: CardNumberFragment? = null
    var attachFragment: CardInfoFragment2? = null
    var balanceFragment: CardCreatedFragment? = null
    var rootFragment: CardBalanceFragment? = null
    var walletFragment: VirtualCardFragment2? = null
    var historyFragment: TripsFragment? = null
    var limitsFragment: OperationDetailFragment? = null
    var cardListFragment: PaymentMethodFragment? = null
    var topUpFragment: CardInfoFragment? = null
    var linkFragment: SharedCardInfoFragment? = null
    var cardInfoFragment: NfcCardFragment2? = null

    /**
     * viewModel is scoped to this fragment. sharedModel and favoriteViewModel are scoped to the
     * activity, so their state outlives this fragment's view and is seen by other fragments of the
     * same activity.
     */
    val viewModel by viewModels<TransportCardFragmentViewModel>()
    val sharedModel by activityViewModels<SharedCardInfoViewModel>()
    var tariffFragment: CardAmountFragment? = null
    var webFragment: CardOperationsFragment? = null
    var webViewFragment: CardWebFragment? = null

    private val favoriteViewModel by activityViewModels<FavoriteCardsViewModel>()
    var settingsFragment: CardsListFragment? = null

    /**
     * modeNone and modeSecond return these two values.
     */
    val firstStep = 1
    val secondStep = 2
    /** Toolbar looks passed to navigateToTab: the plain toolbar and the one over the blue header. */
    val modeNone: Int get() = firstStep
    val modeSecond: Int get() = secondStep

    /**
     * Set from a check on the base context inside initComponent. Once set, getContext keeps
     * returning the wrapper even after the base context becomes null.
     */
    private var contextReady = false
    private var componentContext: app.hilt.FragmentContextWrapper? = null

    /**
     * The inflater is cloned with the wrapper context, so views inflated for this fragment see the
     * wrapper rather than the bare activity context.
     */
    override fun onGetLayoutInflater(
        savedInstanceState: Bundle?
    ): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(
            app.hilt.FragmentContextWrapper(layoutInflater, this)
        )
    }

    /**
     * Returns null only when there is no base context and contextReady was never set. In every
     * other case it returns the wrapper, building it first if needed, never the base context
     * itself.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextReady) {
            return null
        }
        initComponent()
        return componentContext
    }

    /**
     * Builds the wrapper only once, while componentContext is still null. Later calls, including
     * the second onAttach overload, leave the existing wrapper alone.
     */
    private fun initComponent() {
        if (componentContext == null) {
            componentContext = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextReady = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Volatile plus the second null check inside the lock make concurrent first calls to
     * generatedComponent create exactly one FragmentComponentManager.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentLock = Any()
    private var componentInjected = false

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Both onAttach overloads call initComponent, and componentInjected keeps the injector step to
     * one run. checkState throws IllegalStateException when a wrapper already exists for a
     * different activity than the one now attaching.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = componentContext
        Preconditions.checkState(
            contextWrapper == null ||
                FragmentComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments" +
                " should not be retained."
        )
        initComponent()
        if (!componentInjected) {
            componentInjected = true
            (generatedComponent() as CardOperationFragmentGeneratedInjector).javaClass
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponent()
        if (!componentInjected) {
            componentInjected = true
            (generatedComponent() as CardOperationFragmentGeneratedInjector).javaClass
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears shared state every time the view is created, so values from an earlier visit do
        // not reach the new entry screen.
        super.onCreateView(inflater, container, savedInstanceState)
        sharedModel.reset()

        val view = inflater.inflate(R.layout.layout_card_operations, container, false)
        // These become the views behind loadView and loadViewBlue.
        primaryView = view.findViewById<View>(R.id.pager_content)
        secondaryView = view.findViewById<View>(R.id.full_content)
        view.findViewById<View>(R.id.error_view_stub)

        // Only the first matching branch runs. When hasCardInput is true, any cardInput that was
        // also passed is ignored.
        when {
            hasCardInput -> {
                loadCardData(
                    isFromNfc = isFromNfc,
                    cardNumber = cardNumberArg,
                    isNewCard = isNewCard,
                    cardName = cardNameArg
                )
            }
            cardInput != null -> {
                sharedModel.reset()
                // The HashMap copy constructor gives the model its own map, so later changes to
                // either map do not affect the other.
                sharedModel.favoriteCardsMap = HashMap(cardInput.cardIdentifier)
                sharedModel.stateNumber = cardInput.cardNumber
                sharedModel.displayName = cardInput.cardName
                // onBackPressed later compares lastIndex with statusActive and statusNew to choose
                // where back leads from rootFragment.
                sharedModel.lastIndex = cardInput.cardMode
                sharedModel.selectedOperation = cardInput.selectedOperation
                sharedModel.createdOperation = cardInput.createdOperation
                // All model fields are assigned synchronously before the coroutine is launched, so
                // they are in place when it starts running.
                openOperationScreen()
            }
            else -> {
                if (FeatureFlags.canUseCardMode1()) {
                    processNfcTag(false, nfcTag)
                } else {
                    showAttachScreen(false)
                }
            }
        }

        // Registered with viewLifecycleOwner, so the observer is removed when this view is
        // destroyed and is not stacked across view recreations.
        sharedModel.cardLiveData.observe(viewLifecycleOwner, ValueObserver(this, 5))

        // Without this call the fragment does not receive onOptionsItemSelected, and the toolbar
        // home button would not reach onBackPressed.
        setHasOptionsMenu(true)
        (requireActivity() as NewMainActivity).refreshHome()
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result from super is returned even when the home item triggered this fragment's back
        // logic.
        val result = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return result
    }

    override fun onPause() {
        super.onPause()
        // The catch covers requireActivity and the activity cast failing while the fragment is
        // detached. Any such exception is swallowed.
        try {
            if (webViewFragment != null && webViewFragment!!.isVisible) {
                backPressedOnce = false
                (requireActivity() as NewMainActivity).dismissSnackbar()
            }
            if (cardInfoFragment != null && cardInfoFragment!!.isVisible) {
                // Resetting cardSeen means the next back press on that screen starts the two-press
                // sequence from the beginning again.
                cardInfoFragment?.cardSeen = false
                (requireActivity() as NewMainActivity).dismissSnackbar()
            }
        } catch (exception: Exception) {
            // ignore
        }
    }

    fun navigateToTab(tabId: Int) {
        (activity as NewMainActivity).updateToolbarState(tabId, null)
    }

    fun showMessage(message: String) {
        (activity as BaseActivity).showSnackbar(0, message)
    }

    /**
     * && binds tighter than ||. With canUseCardMode1 on, the result reflects mainCardFragment;
     * with it off, it reflects cardNumberFragment. A null fragment counts as not visible.
     */
    fun hasVisibleDialog(): Boolean {
        return FeatureFlags.canUseCardMode1() && mainCardFragment?.isVisible == true ||
            !FeatureFlags.canUseCardMode1() && cardNumberFragment?.isVisible == true
    }

    /**
     * This and the wrappers below return at once. The screen change runs later in lifecycleScope
     * and is cancelled if the fragment is destroyed first.
     */
    fun processNfcTag(
        isBackNavigation: Boolean,
        tag: Tag?
    ) {
        lifecycleScope.launch { nfcCardFlow(tag, isBackNavigation) }
    }

    fun showAttachScreen(isBackNavigation: Boolean) {
        lifecycleScope.launch { cardNumberFlow(isBackNavigation) }
    }

    fun showCardScreen(isBackNavigation: Boolean) {
        lifecycleScope.launch { changeRateFlow(isBackNavigation) }
    }

    fun showBalanceScreen(isBackNavigation: Boolean) {
        lifecycleScope.launch { showOperationsListJob(isBackNavigation) }
    }

    fun openOperationScreen() {
        lifecycleScope.launch { CardPayStartCoroutine(this@CardOperationFragment)() }
    }

    fun openCardList() {
        lifecycleScope.launch { PurchaseStartCoroutine(this@CardOperationFragment)(this) }
    }

    fun fetchFirstPage(isBackNavigation: Boolean) {
        lifecycleScope.launch { ShowAmount(this@CardOperationFragment, isBackNavigation).show() }
    }

    fun fetchSecondPage(isBackNavigation: Boolean) {
        lifecycleScope.launch { ShowBalance(this@CardOperationFragment, isBackNavigation).show() }
    }

    /**
     * isEditing is cleared first and set only on one path. Example: with type 2 on, pendingColor
     * null, and types 0 and 1 off, isEditing becomes true and openCardList runs. With pendingColor
     * 0, or with type 2 off, openCardList runs with isEditing false.
     */
    fun checkLimits(isBackNavigation: Boolean) {
        sharedModel.isEditing = false
        if (FeatureFlags.isCardPurchaseType2()) {
            val currentIndex = sharedModel.pendingColor
            // A null pendingColor is treated the same as any value other than 0.
            if (currentIndex == null || currentIndex != 0) {
                if (FeatureFlags.isCardPurchaseType0() || FeatureFlags.isCardPurchaseType1()) {
                    lifecycleScope.launch {
                        // Applies only when purchase type 2 is on together with type 0 or type 1.
                        // The payment launcher runs instead of the card list.
                        with(PaymentFragmentLauncher(this@CardOperationFragment, isBackNavigation)) { launchPayment() }
                    }
                } else {
                    sharedModel.isEditing = true
                    openCardList()
                }
                return
            }
        }
        openCardList()
    }

    /**
     * onCreateView passes the four card arguments. The retry paths in onBackPressed and
     * finishOperation set only isRetry and leave every other argument at its default.
     */
    fun loadCardData(
        allowAll: Boolean = false,
        isFromNfc: Boolean = false,
        isRetry: Boolean = false,
        cardNumber: String? = null,
        isNewCard: Boolean = false,
        cardName: String? = null
    ) {
        lifecycleScope.launch {
            VirtualCardLauncher(this@CardOperationFragment, allowAll, isFromNfc, cardNumber, isNewCard, cardName, isRetry).launch()
        }
    }

    fun refreshCardData(isBackNavigation: Boolean = false) {
        lifecycleScope.launch { showLoading(isBackNavigation) }
    }

    fun hideLoader() {
        lifecycleScope.launch { hideLoading() }
    }

    /**
     * Dismissing the sheets and snackbar is best effort: exceptions from a detached activity are
     * swallowed, and tag routing still goes ahead.
     */
    fun onTagRead(tag: Tag) {
        try {
            (requireActivity() as NewMainActivity).dismissBottomSheets()
            (requireActivity() as NewMainActivity).dismissSnackbar()
            (requireActivity() as NewMainActivity).drawerBottomSheet?.dismiss()
        } catch (exception: Exception) {
            // ignore
        }

        // mainCardFragment has the highest priority. The tag goes to it and no other screen sees
        // it.
        if (mainCardFragment != null && mainCardFragment!!.isVisible) {
            mainCardFragment!!.processTag(tag)
            return
        }

        if (cardInfoFragment != null && cardInfoFragment!!.isVisible) {
            // A busy model gets the sync job. Otherwise the shared card state is reset before a
            // fresh attach. Both jobs run in the view model's own scope rather than in this
            // fragment's lifecycleScope.
            if (cardInfoFragment!!.attachCardViewModel.busy) {
                val model = cardInfoFragment!!.attachCardViewModel
                model.viewModelScope.launch(block = AttachCardSyncJob(model, tag, null))
            } else {
                cardInfoFragment!!.sharedCardInfoViewModel.reset()
                val model = cardInfoFragment!!.attachCardViewModel
                model.viewModelScope.launch { AttachCardTagCoroutine(model, tag).attach() }
            }
            return
        }

        // If neither of these screens is visible, or canUseCardMode1 is off, the tag is dropped.
        val hasVisibleFragment = (rootFragment != null && rootFragment!!.isVisible) ||
            (cardNumberFragment != null && cardNumberFragment!!.isVisible)

        if (hasVisibleFragment && FeatureFlags.canUseCardMode1()) {
            processNfcTag(false, tag)
        }
    }

    fun closeMainScreen() {
        (activity as NewMainActivity).showSplash()
    }

    /**
     * Checks screens in a fixed order, and the first visible one decides what back does. The
     * cardListFragment branch can fall through to the later checks, and if no listed screen
     * matches, the press does nothing.
     */
    fun onBackPressed() {
        try {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE. Hiding the keyboard is
            // best effort, and any failure is swallowed.
            val inputMethodManager =
                requireActivity().getSystemService(
                    "input_method"
                ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
        } catch (exception: Exception) {
            // ignore
        }

        if (walletFragment != null && walletFragment!!.isVisible) {
            // A null LiveData value becomes false through the nullable cast and == true.
            val showErrorOnly =
                (walletFragment!!.virtualCardViewModel.isVirtualLaunch.value as Boolean?) == true
            if (showErrorOnly) {
                loadCardData(isRetry = true)
            } else {
                (activity as NewMainActivity).selectHome()
            }
            return
        }

        if (cardNumberFragment != null && cardNumberFragment!!.isVisible) {
            val isNfcLaunch =
                (cardNumberFragment!!.cardNumberModel.isNfcLaunch.value as Boolean?) == true
            val isVirtualLaunch =
                (cardNumberFragment!!.virtualModel.isVirtualLaunch.value as Boolean?) == true
            // If neither launch flag is set and isCardMode1Supported is false, this branch does
            // not return, and later screens are still checked.
            if (isNfcLaunch || isVirtualLaunch) {
                showAttachScreen(false)
                return
            } else if (FeatureFlags.isCardMode1Supported()) {
                processNfcTag(true, null)
                return
            }
        }

        // A status that is neither active nor new leads to the attach screen. A new status leads
        // to the NFC screen only while the card is not locked.
        if (rootFragment != null && rootFragment!!.isVisible) {
            val status = sharedModel.lastIndex
            if (status == sharedModel.statusActive) {
                loadCardData()
            } else if (status == sharedModel.statusNew) {
                if (!isCardLocked) {
                    processNfcTag(false, null)
                }
            } else {
                showAttachScreen(false)
            }
            return
        }

        if (webFragment != null && webFragment!!.isVisible) {
            fetchSecondPage(true)
            return
        }

        // Operation type 0 goes back to the second page. Any other type, or no selected operation,
        // goes back to the card screen.
        if (tariffFragment != null && tariffFragment!!.isVisible) {
            val operation = sharedModel.selectedOperation
            if (operation != null && operation.type == 0) {
                fetchSecondPage(true)
            } else {
                showCardScreen(true)
            }
            return
        }

        if (cardListFragment != null && cardListFragment!!.isVisible) {
            // True only when purchase type 2 is on together with type 0 or type 1. It matches the
            // condition under which checkLimits opens the payment launcher.
            val isAccessType2 = FeatureFlags.isCardPurchaseType2() &&
                (FeatureFlags.isCardPurchaseType0() || FeatureFlags.isCardPurchaseType1())
            val isAccessType2Color = sharedModel.pendingColor
            // Example: access type 2 off, min 100, max 100, operation type 1. min equals max and
            // the type is not 0, so showCardScreen(true) runs. With min 50 and max 100,
            // fetchFirstPage(true) runs for either type.
            if (!isAccessType2 || isAccessType2Color != null && isAccessType2Color == 0) {
                val operation = sharedModel.selectedOperation
                if (operation != null && operation.type == 0) {
                    // The operation is known to be non-null here, so the safe calls only guard
                    // against it changing between reads.
                    if (sharedModel.selectedOperation?.min != sharedModel.selectedOperation?.max) {
                        fetchFirstPage(true)
                    } else {
                        fetchSecondPage(true)
                    }
                } else {
                    if (sharedModel.selectedOperation?.min != sharedModel.selectedOperation?.max) {
                        fetchFirstPage(true)
                    } else {
                        showCardScreen(true)
                    }
                }
                return
            } else {
                // no return here: the remaining screens are still checked
                checkLimits(true)
            }
        }

        // Uses the same min/max and type rule as the card list branch above.
        if (topUpFragment != null && topUpFragment!!.isVisible) {
            val operation = sharedModel.selectedOperation
            if (operation != null && operation.type == 0) {
                if (sharedModel.selectedOperation?.min != sharedModel.selectedOperation?.max) {
                    fetchFirstPage(true)
                } else {
                    fetchSecondPage(true)
                }
            } else {
                if (sharedModel.selectedOperation?.min != sharedModel.selectedOperation?.max) {
                    fetchFirstPage(true)
                } else {
                    showCardScreen(true)
                }
            }
            return
        }

        // If any of linkFragment, attachFragment or balanceFragment is visible, control skips to
        // the end, where the balance timer is cancelled and the NFC or attach screen opens.
        if ((linkFragment == null || !linkFragment!!.isVisible) &&
            (attachFragment == null || !attachFragment!!.isVisible) &&
            (balanceFragment == null || !balanceFragment!!.isVisible)
        ) {
            // If historyFragment or settingsFragment is visible, the later checks are skipped and
            // the second page opens without back-navigation mode.
            if ((historyFragment == null || !historyFragment!!.isVisible) &&
                (settingsFragment == null || !settingsFragment!!.isVisible)
            ) {
                if (limitsFragment != null && limitsFragment!!.isVisible) {
                    // A null rootFragment counts as not hidden, so showBalanceScreen runs.
                    if (rootFragment != null && rootFragment!!.isHidden) {
                        fetchSecondPage(true)
                    } else {
                        showBalanceScreen(true)
                    }
                    return
                }

                if (cardInfoFragment != null && cardInfoFragment!!.isVisible) {
                    if (!isCardLocked) {
                        try {
                            // On the second press, while cardSeen is still set, the flag is
                            // cleared, the snackbar is dismissed, the countdown is cancelled and
                            // the activity switches to the transport card tab.
                            if (cardInfoFragment!!.cardSeen) {
                                cardInfoFragment!!.cardSeen = false
                                (cardInfoFragment!!.requireActivity() as BaseActivity)
                                    .dismissSnackbar()
                                try {
                                    cardInfoFragment!!.countdownTimer?.cancel()
                                } catch (exception: Exception) {
                                    // ignore
                                }
                                (cardInfoFragment!!.activity as NewMainActivity).selectTransportCard()
                            } else {
                                // On the first press, the flag is set, a snackbar is shown and
                                // CardStateRunnable is posted to the main looper to run after 3000
                                // ms.
                                cardInfoFragment!!.cardSeen = true
                                val message = cardInfoFragment!!.getString(R.string.app_status_push)
                                (cardInfoFragment!!.activity as NewMainActivity).showSnackbar(
                                    0, message
                                )
                                Handler(Looper.getMainLooper())
                                    .postDelayed(
                                        CardStateRunnable(cardInfoFragment!!, 7),
                                        3000L
                                    )
                            }
                        } catch (exception: Exception) {
                            // ignore
                        }
                    }
                    return
                }

                if (webViewFragment != null && webViewFragment!!.isVisible) {
                    // History inside the web view is used up first. Only when it cannot go back
                    // does the two-press exit begin.
                    if (webViewFragment?.webView?.canGoBack() == true) {
                        try {
                            webViewFragment!!.webView?.goBack()
                        } catch (exception: Exception) {
                            // ignore
                        }
                    } else if (backPressedOnce) {
                        backPressedOnce = false
                        (requireActivity() as BaseActivity).dismissSnackbar()
                        if (FeatureFlags.canUseCardMode1()) {
                            processNfcTag(false, null)
                        } else {
                            showAttachScreen(false)
                        }
                    } else {
                        backPressedOnce = true
                        val message = getString(R.string.app_status_cancel)
                        (activity as BaseActivity).showSnackbar(0, message)
                        // Posted on the main looper to run 3000 ms after the first press.
                        Handler(Looper.getMainLooper())
                            .postDelayed(DispatchRunnable(this, 17), 3000L)
                    }
                }
                // Also reached when none of the checked screens is visible. In that case the back
                // press has no effect.
                return
            }

            fetchSecondPage(false)
            return
        }

        // The balance screen's timer is cancelled before control leaves for the NFC or attach
        // screen.
        balanceFragment?.cancelTimer()
        if (FeatureFlags.canUseCardMode1()) {
            processNfcTag(false, null)
        } else {
            showAttachScreen(false)
        }
    }

    /**
     * Hides the loader first. Without a network connection, every exception shows the same message
     * and the ApiException code is never read.
     */
    fun handleError(exception: Exception) {
        hideLoader()
        if (!AppUtils.isNetworkAvailable()) {
            showMessage(getString(R.string.app_status_length))
        } else if (exception is ApiException) {
            // Every branch that falls through to showMessage assigns message. Branches that handle
            // their own output return early.
            var message = ""
            val code = exception.code
            when {
                code == 2 -> {
                    (activity as BaseActivity).showBaseSnackbar()
                    return
                }
                code == 3 -> {
                    message = getString(R.string.app_status_active)
                }
                code == 4 -> {
                    // Codes 4 and 5 are handled the same way: settings are cleared and the app
                    // returns to the splash screen, with no snackbar shown.
                    SecureSettings.clearAllSettings(false)
                    closeMainScreen()
                    return
                }
                code == 5 -> {
                    SecureSettings.clearAllSettings(false)
                    closeMainScreen()
                    return
                }
                code == 7 -> {
                    message = getString(R.string.app_status_green)
                }
                code == 8 -> {
                    showMessage(getString(R.string.app_status_country))
                    // Code 8 also clears the session id and token, after showing its message.
                    AppUtils.sessionId = null
                    AppUtils.sessionToken = null
                    return
                }
                // Codes 100 to 199 carry a wait in minutes as code minus 100, added to the current
                // device time. For example, code 130 at 14:05 gives a time of 14:35, formatted as
                // "dd.MM.yyyy HH:mm" in the default locale and time zone and put into the message.
                100 <= code && code < 200 -> {
                    val baseActivity = activity as BaseActivity
                    val lockMessage = getString(R.string.app_status_refresh)
                    val calendarInstance = Calendar.getInstance()
                    calendarInstance.add(Calendar.MINUTE, code - 100)
                    val lockDate = SimpleDateFormat("dd.MM.yyyy HH:mm")
                        .format(calendarInstance.time)
                    baseActivity.showSnackbar(
                        0,
                        String.format(lockMessage, lockDate)
                    )
                    return
                }
                code == 500 -> {
                    message = getString(R.string.app_status_search)
                }
                code == 503 -> {
                    message = getString(R.string.app_status_progress)
                }
                code == -2 -> {
                    message = getString(R.string.app_status_length)
                }
                code == -23 -> {
                    message = getString(R.string.app_status_private)
                }
                else -> {
                    message = getString(R.string.app_status_error)
                }
            }
            showMessage(message)
        } else {
            // Any exception other than ApiException gets the same generic message as an unlisted
            // code.
            val lockScreen = getString(R.string.app_status_error)
            showMessage(lockScreen)
        }
    }

    /**
     * False both when cardNumberFragment is null and when it is hidden.
     */
    fun isAttachVisible(): Boolean {
        return cardNumberFragment?.isVisible == true
    }

    fun setNavigationEnabled(enabled: Boolean) {
        (activity as NewMainActivity).setHomeUpEnabled(enabled)
    }

    /** Back to the balance tab once the card has been read. */
    fun goToBalance(isBackNavigation: Boolean) = showBalanceScreen(isBackNavigation)

    /** Opens the details of one operation over the current tab. */
    fun showOperationInfo(operationId: Int, operationItem: OperationItem?) = showOperationInfoJob(operationId, operationItem)

    /** A card screen reported a failed action: shown as the host's error. */
    fun onCardAction(error: Exception) = handleError(error)

    /** A card screen finished loading or redrew: the spinner goes and the card screen takes taps again. */
    fun refreshViews() = hideLoader()

    /** The terminal write reached its last step: the flow restarts and the card is read again. */
    fun finishOperation(success: Boolean) {
        // Resets the step and the balance timer before reloading. Example: success false gives
        // loadCardData(isRetry = true); success true gives isRetry false.
        viewModel.currentStep = 0
        balanceFragment?.cancelTimer()
        loadCardData(isRetry = !success)
    }

    /** The payment-waiting screen (added with tag "pay_waiting_fragment"), if shown. */
    val payWaitingSheet: Fragment?
        get() = childFragmentManager.findFragmentByTag("pay_waiting_fragment")

    companion object {
        private const val deeplink = "transportcard"

        @JvmStatic
        fun refreshCardData(fragment: CardOperationFragment) = fragment.refreshCardData()

        /** A card was bound to the account: the tabs reload it. */
        @JvmStatic
        fun onCardBound(fragment: CardOperationFragment) = fragment.refreshCardData()
    }
}
