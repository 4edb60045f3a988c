package ru.cyvezo.transport.activity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.api.ApiException
import app.core.AppHelper
import app.main.CardOperationFragment
import app.main.MainActivityListeners
import app.main.MainActivityUiAction
import app.main.NewIntentHandler
import ru.cyvezo.transport.adapters.DeeplinkRouter
import app.main.PinFragment
import app.main.ProfileFragment
import app.main.SharedCardIssueFragment
import app.main.SplashFragment
import app.main.TagDispatcher
import app.main.WindowInsetsListener
import app.main.DelayedRetryRunnable
import app.main.ShowNewsCoroutine
import app.main.ShowNewsListCoroutine
import app.main.faqCoroutine
import app.main.languageSwitchCoroutine
import app.main.mapCoroutine
import app.main.openMap
import app.main.openOperation
import app.main.operationsList
import app.ui.CityMapFragment
import app.ui.FaqFragment
import app.ui.FeedbackFragment
import app.ui.HomeFragment
import app.ui.NewsDetailFragment
import app.ui.NewsListFragment
import app.ui.NewsMenuFragment
import app.ui.OperationDetailFragment
import app.ui.ServiceDetailFragment
import app.ui.ServicesFragment
import app.ui.SupportFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import ru.rustore.sdk.review.RuStoreReviewManagerFactory
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The app's main activity: hosts the toolbar, the bottom navigation and one content container in which
 * the splash, the sign-up, the PIN pad and the tab screens are shown. The screen switches that need a
 * coroutine live in app/main as extension functions and launchers on this class.
 */
@AndroidEntryPoint
class NewMainActivity : Hilt_NewMainActivity() {

    lateinit var toolbar: Toolbar
    lateinit var toolbarTitle: TextView
    lateinit var toolbarSubtitle: TextView
    lateinit var navigation: BottomNavigationView
    lateinit var rootGroup: ViewGroup
    lateinit var loadView: View
    lateinit var loadViewBlue: View
    lateinit var mBlueBG: View
    lateinit var operationMessage: TextView

    // ───── screens shown in the content container
    var splashFragment: SplashFragment? = null
    var signupFragment: app.main.HomeFragment? = null
    var pinPadFragment: PinFragment? = null
    @JvmField
    var homeFragment: HomeFragment? = null
    @JvmField
    var transportCardFragment: CardOperationFragment? = null
    @JvmField
    var servicesFragment: ServicesFragment? = null
    var listFragment: CityMapFragment? = null
    var menuFragment: Fragment? = null
    @JvmField
    var profileFragment: ProfileFragment? = null
    var virtualCardIssueFragment: SharedCardIssueFragment? = null
    /** News list. */
    @JvmField
    var cardFragment: NewsListFragment? = null
    /** News item opened from the list. */
    var ticketFragment: Fragment? = null
    /** FAQ screen. */
    @JvmField
    var cardHistoryFragment: FaqFragment? = null
    /** Operations list and the operation opened from it. */
    var help: Fragment? = null
    var transportFragment: OperationDetailFragment? = null
    @JvmField
    var helpFragment: NewsMenuFragment? = null
    @JvmField
    var aboutFragment: NewsMenuFragment? = null
    @JvmField
    var supportFragment: Fragment? = null
    var feedbackFragment: FeedbackFragment? = null
    var drawerBottomSheet: BottomSheetDialogFragment? = null
    /** Height of the content area; the card sheets (CardSheetLauncher) take it as their maximum height. */
    fun navigationState(): Int = currentMode()

    // ───── view models shared with the screens
    @JvmField
    val serverConnectViewModelLazy: Lazy<ServerConnectViewModel> = viewModels()
    @JvmField
    val bannersViewModelLazy: Lazy<BannersViewModel> = viewModels()
    @JvmField
    val faqViewModelLazy: Lazy<FaqViewModel> = viewModels()
    val newsViewModel: NewsViewModel by viewModels()
    val servicesViewModel: ServicesViewModel by viewModels()
    val ticketViewModel: ru.cyvezo.transport.fragment.TicketViewModel by viewModels()
    val virtualCardViewModel: VirtualCardViewModel by viewModels()
    val regionMapViewModel: RegionMapViewModel by viewModels()

    var reviewManager: ReviewManager? = null
    /** RuStore review client, set only in RuStore builds. */
    var ruStoreReviewManager: Any? = null
    var analyticsClient: Any? = null
    val listeners = MainActivityListeners(this)

    // ───── state
    /** Toolbar states for updateToolbarState: the plain main toolbar, and the one over the blue header. */
    val stateMain = 1
    val toolbarState = 2
    var currentToolbarState = 0
    var homeUpEnabled = false
    /** Set while the loading view is up (showLoading/hideLoading in app/main). */
    @JvmField
    var homeUpPending = false
    var needsRefresh = false
    @JvmField
    var foregroundDispatchEnabled = false
    var nfcCheckNeeded = false
    var paused = false
    var restarting = false
    var exitPressed = false
    var bottomSheetDismissed = false
    var regionSelected = false
    var cityChanged = false
    var navigationFlag = false
    /** Reload news, banners, services and FAQ when loading ends (MainLiveDataObserver). */
    @JvmField
    var reloadPending = false
    @JvmField
    var cities: List<*>? = null
    /** Region, group and city before the user picks new ones (set by the city selection screen). */
    var regionId: Int? = null
    var regionGroupId: Int? = null
    var cityId: Int? = null
    var pendingPermissionRequest = 0
    val storagePermissionRequest = 7
    val otherPermissionRequest = 9
    var filePickerRequest = 11
    private val handler = Handler(Looper.getMainLooper())

    val mContext: Context get() = this

    val transportItemId = R.id.main_nav_card
    val homeItemId = R.id.main_nav_home
    val servicesItemId = R.id.main_nav_services
    val mapItemId = R.id.main_nav_map
    val moreItemId = R.id.main_nav_more

    companion object {
        /** Java callers read it before handing on; always 0. */
        @JvmField
        var initialValue = 0

        /** Menu state the toolbar menus read (0: plain). */
        @JvmField
        var menuState = 0

        /** Set to skip the next snackbar dismissal on resume. */
        @JvmStatic
        var ignoreSnackBar = false

        /** Java-style entry for showSplash() with its defaults (mask = defaulted parameters). */
        @JvmStatic
        fun showSplash(activity: NewMainActivity, show: Boolean, mask: Int) {
            activity.showSplash(if (mask and 1 != 0) !activity.isSplashVisible() else show)
        }

        @JvmStatic
        fun openMainScreen(activity: NewMainActivity, show: Boolean, mask: Int) = showSplash(activity, show, mask)

        /**
         * Opens the transport card tab. refresh: number of a virtual card to restore, showOffers: number
         * of a card to activate; checkAuth asks for an authorised user first.
         */
        @JvmStatic
        fun selectTransportTab(tab: Int, refresh: String?, showOffers: String?, activity: NewMainActivity, checkAuth: Boolean) {
            activity.openTransportTab(refresh, showOffers, checkAuth)
        }

        @JvmStatic
        fun navigateTo(tab: Int, refresh: String?, showOffers: String?, activity: NewMainActivity, checkAuth: Boolean) =
            selectTransportTab(tab, refresh, showOffers, activity, checkAuth)

        /** Shows the home screen; ticketId / deepLink open a ticket there. */
        @JvmStatic
        fun showHome(mask: Int, ticketId: String?, deepLink: String?, activity: NewMainActivity, flag: Boolean) {
            if (!flag) return activity.showHome(ticketId, deepLink, false)
            // The home's first-issue sheet (flag) reads the region's card profiles: they are loaded (and cached) first.
            activity.lifecycleScope.launch {
                app.ui.VirtualCardLoadContinuation(activity.virtualCardViewModel).run()
                activity.showHome(ticketId, deepLink, true)
            }
        }

        @JvmStatic
        fun showVirtualCardIssue(activity: NewMainActivity) = activity.showVirtualCardIssue()

        // One toolbar-title setter under the names the callers use: (mask, title, subtitle, activity, centered).
        @JvmStatic
        fun updateToolbarTitles(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            activity.setToolbarTitles(title, subtitle?.toString(), centered)

        @JvmStatic
        fun updateHeader(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun setToolbarTitle(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun configureToolbar(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun setTitles(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun setScreenTitle(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun updateTitle(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun showTitle(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)

        @JvmStatic
        fun updateToolbar(mask: Int, title: String?, subtitle: Any?, activity: NewMainActivity, centered: Boolean) =
            updateToolbarTitles(mask, title, subtitle, activity, centered)
    }

    // ─────────────────────────────────────────────────────────────
    //  LIFECYCLE
    // ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.currentActivity = this
        App.mapEnabled = AppUtils.isMapEnabled()
        setContentView(R.layout.activity_main)
        contentView = findViewById(R.id.content_fragment_container)
        rootGroup = findViewById(R.id.rootGroup)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title)
        toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle)
        navigation = findViewById(R.id.navigation)
        loadView = findViewById(R.id.loadView)
        loadViewBlue = findViewById(R.id.loadViewBlue)
        mBlueBG = findViewById(R.id.blueBG)
        operationMessage = findViewById(R.id.operationMessage)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setupNavigationMenu(false)
        rootGroup.setOnApplyWindowInsetsListener(WindowInsetsListener(this))

        supportFragmentManager.setFragmentResultListener(PinFragment.RESULT_KEY, this) { _, result ->
            onPinResult(result.getInt(PinFragment.RESULT_STATE), result.getBoolean(PinFragment.RESULT_SUCCESS))
        }
        try {
            if (!App.isRuStore()) reviewManager = ReviewManagerFactory.create(this)
            // RuStore builds: the same review manager asks for the flow and launches it.
            else { ruStoreReviewManager = RuStoreReviewManagerFactory.create(this); analyticsClient = ruStoreReviewManager }
        } catch (_: Exception) {
        }

        observeData()
        if (savedInstanceState == null) {
            showSplash(true)
        }
    }

    /** Server availability: a lost connection shows the server-connect sheet (MainLiveDataObserver 0). */
    private fun observeData() {
        val serverConnect = serverConnectViewModelLazy.value
        serverConnect.connectionState.observe(this, app.main.MainLiveDataObserver(this, 0))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        routeIntent(intent)
    }

    /** The start intent is handed on once, when the main screen first shows (after the splash and the PIN). */
    private var startIntentHandled = false

    /** Inner deep links go to DeeplinkRouter; a pushed news id ("nid") opens that news, a pushed operation its notice; the rest to NewIntentHandler. */
    private fun routeIntent(intent: Intent) {
        val link = intent.dataString
        if (intent.action == Intent.ACTION_VIEW && link != null && DeeplinkRouter.isInnerDeeplink(link)) {
            try {
                if (DeeplinkRouter.process(link, this)) return
            } catch (_: Exception) {
            }
        }
        if (intent.hasExtra("nid")) {
            openNews(intent.getIntExtra("nid", -1))
            intent.removeExtra("nid")
            return
        }
        // A pushed operation ("oid", "number"): its notice on screen opens the operation (as the card screen shows it).
        if (intent.hasExtra("number")) {
            showWaitingNotification(intent.getStringExtra("number"), intent.getIntExtra("oid", -1).takeIf { it >= 0 })
            intent.removeExtra("number")
            return
        }
        NewIntentHandler(intent, this).handle()
    }

    override fun onResume() {
        super.onResume()
        App.currentActivity = this
        App.lastStopTime = -1L
        paused = false
        if (!ignoreSnackBar) {
            try {
                dismissSnackbar()
            } catch (_: Exception) {
            }
        }
        ignoreSnackBar = false
        supportActionBar?.setDisplayHomeAsUpEnabled(homeUpEnabled)
        // Dispatch is switched on once the home screen is idle (DelayedRetryRunnable).
        foregroundDispatchEnabled = false
        scheduleCheck(500L)
        if (operationMessage.visibility == View.VISIBLE) handler.postDelayed(MainActivityUiAction(this, 3), 5000L)
    }

    override fun onPause() {
        super.onPause()
        paused = true
        handler.removeCallbacksAndMessages(null)
        try {
            NfcAdapter.getDefaultAdapter(this)?.let {
                it.disableForegroundDispatch(this)
                it.disableReaderMode(this)
            }
        } catch (_: Exception) {
        }
        foregroundDispatchEnabled = false
        if (exitPressed) {
            exitPressed = false
            snackbar?.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        App.lastStopTime = System.currentTimeMillis()
    }

    fun getLifecycleRegistry(): LifecycleRegistry = lifecycle as LifecycleRegistry

    // ─────────────────────────────────────────────────────────────
    //  NFC
    // ─────────────────────────────────────────────────────────────

    /** Delivers tags to this activity as new intents while it is in front. */
    fun enableForegroundDispatch() {
        val adapter = NfcAdapter.getDefaultAdapter(this) ?: return
        val intent = Intent(this, NewMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        try {
            adapter.enableForegroundDispatch(
                this, pending, null,
                arrayOf(arrayOf(IsoDep::class.java.name), arrayOf(NfcA::class.java.name), arrayOf(MifareClassic::class.java.name))
            )
        } catch (_: Exception) {
        }
    }

    /** Reads tags in reader mode and routes them to the visible screen. */
    fun enableReaderMode() {
        val adapter = NfcAdapter.getDefaultAdapter(this) ?: return
        try {
            adapter.enableReaderMode(
                this,
                { tag: Tag -> runOnUiThread { TagDispatcher(this, tag).dispatch() } },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                null
            )
            foregroundDispatchEnabled = true
        } catch (_: Exception) {
        }
    }

    /** Checks after delayMillis whether NFC dispatch can be switched on (DelayedRetryRunnable). */
    fun scheduleCheck(delayMillis: Long) {
        handler.postDelayed(DelayedRetryRunnable(this, delayMillis), delayMillis)
    }

    fun scheduleTask(delayMillis: Long) = scheduleCheck(delayMillis)

    @JvmName("getForegroundDispatchEnabledFlag")
    fun getForegroundDispatchEnabled(): Boolean = foregroundDispatchEnabled

    @JvmName("getTransportItemIdValue")
    fun getTransportItemId(): Int = transportItemId

    @JvmName("getTransportCardFragmentValue")
    fun getTransportCardFragment(): CardOperationFragment? = transportCardFragment

    @JvmName("getHomeFragmentValue")
    fun getHomeFragment(): HomeFragment? = homeFragment

    @JvmName("getServicesFragmentValue")
    fun getServicesFragment(): ServicesFragment? = servicesFragment

    fun isNfcProcessVisible(): Boolean = homeFragment?.isNfcProcessVisible == true

    /** Hint that NFC is off, with the system settings as action. */
    fun showNfcHint() {
        val adapter = NfcAdapter.getDefaultAdapter(this)
        if (adapter != null && adapter.isEnabled) return
        showSnackbar(0, getString(R.string.nfc_off_description))
    }

    // ─────────────────────────────────────────────────────────────
    //  SPLASH, SIGN-UP, PIN
    // ─────────────────────────────────────────────────────────────

    fun isSplashVisible(): Boolean = splashFragment?.isAdded == true

    /**
     * Shows the splash, which restarts the start-up flow, or leaves it for the main screen. Without an
     * argument it toggles: from the splash to the main screen, from anywhere else back to the splash.
     */
    fun showSplash(show: Boolean = !isSplashVisible()) {
        if (show) {
            toolbar.visibility = View.GONE
            navigation.visibility = View.GONE
            clearScreens()
            val fragment = SplashFragment()
            splashFragment = fragment
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_fragment_container, fragment, "splash_fragment")
                .commitAllowingStateLoss()
        } else {
            splashFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            splashFragment = null
            // Locked (PIN set, key not unlocked in this run), as the splash's own check: a pad already asking stays.
            if (SecureSettings.isPinSecure() && SecureSettings.isCtrlMagicEmpty()) {
                showPinPad(PinFragment.STATE_UNLOCK, false)
            } else {
                openStartScreen()
            }
        }
    }

    /** After the splash (and the PIN): the sign-up for a new user, otherwise the default tab. */
    private fun openStartScreen() {
        if (!SecureSettings.isAuthorized() && !FeatureFlags.hasAnyCardMode()) {
            showSignUp(false)
        } else {
            handleLaunch()
        }
    }

    fun showSignUp(withSignup: Boolean) {
        clearScreens()
        toolbar.visibility = View.VISIBLE
        setNavigationVisible(false)
        val fragment = app.main.HomeFragment(withSignup)
        signupFragment = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment_container, fragment, "signup_fragment")
            .commitAllowingStateLoss()
    }

    fun openSignUp(withSignup: Boolean) = showSignUp(withSignup)

    /** Sign-up or start-up data is loaded: leave for the main screen. */
    fun handleLaunch() {
        signupFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        signupFragment = null
        toolbar.visibility = View.VISIBLE
        setNavigationVisible(true)
        toolbarHomeProfileIcon()
        selectDefaultTab()
        if (!startIntentHandled) {
            startIntentHandled = true
            routeIntent(intent)
        }
    }

    /** Loading of the start data ended: open the main screen unless the start flow still runs. */
    fun navigateAfterLoad() {
        if (isSplashVisible() || pinPadFragment?.isAdded == true || signupFragment?.isAdded == true) return
        if (supportFragmentManager.findFragmentById(R.id.content_fragment_container) == null) {
            selectDefaultTab()
        }
    }

    /** Leaves the app from the first sign-up step. */
    fun exiting() {
        AppState.currentActivity = null
        finishAffinity()
    }

    fun showPinPad(state: Int, insideApp: Boolean) {
        // One pad at a time: the splash's lock check may ask again while a pad is up.
        if (pinPadFragment != null) return
        dismissKeyboard()
        val fragment = PinFragment(state, insideApp)
        pinPadFragment = fragment
        if (!insideApp) {
            toolbar.visibility = View.GONE
        }
        setNavigationVisible(false)
        supportFragmentManager.beginTransaction()
            .add(R.id.content_fragment_container, fragment, "pinpad_fragment")
            .commitAllowingStateLoss()
    }

    /** The PIN pad removes itself and reports (state, success) as fragment result "pin_result". */
    private fun onPinResult(state: Int, success: Boolean) {
        val insideApp = pinPadFragment?.insideApp == true
        pinPadFragment = null
        toolbar.visibility = View.VISIBLE
        when {
            state == PinFragment.STATE_UNLOCK && !insideApp ->
                // A failed unlock has dropped the account data: start over.
                if (success) openStartScreen() else showSplash(true)
            // The splash paused for its lock check: unlocked, it routes on (its state now reads unlocked).
            state == PinFragment.STATE_UNLOCK && success && splashFragment != null -> splashFragment?.let {
                it.paused = false
                it.refreshSplashState()
                it.routeNextScreen()
            }
            state == PinFragment.STATE_CONFIRM && signupFragment?.isAdded == true -> {
                setNavigationVisible(false)
                signupFragment?.loadHomeData()
            }
            else -> setNavigationVisible(signupFragment?.isAdded != true)
        }
    }

    /** Shows the profile icon at the toolbar's home position once the account has virtual cards. */
    fun toolbarHomeProfileIcon() {
        supportActionBar?.setDisplayHomeAsUpEnabled(homeUpEnabled)
    }

    // ─────────────────────────────────────────────────────────────
    //  NAVIGATION
    // ─────────────────────────────────────────────────────────────

    /** (Re)attaches the bottom navigation menu and its listeners. */
    fun setupNavigationMenu(show: Boolean) {
        if (navigation.menu.size() == 0) navigation.inflateMenu(R.menu.main_navigation)
        navigation.setOnItemSelectedListener(listeners)
        navigation.setOnItemReselectedListener(listeners)
        if (show) setNavigationVisible(true)
    }

    fun setNavigationVisible(visible: Boolean) {
        navigation.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmName("changeNavigationFlag")
    fun setNavigationFlag(flag: Boolean) {
        navigationFlag = flag
        setNavigationVisible(flag)
    }

    fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            homeItemId -> showHome(null, null, false)
            transportItemId -> showTransportCard(null)
            servicesItemId -> showServices(null)
            mapItemId -> openRegionMap()
            moreItemId -> showProfile(false, false)
            else -> return false
        }
        return true
    }

    /** Whether the content container shows the selected tab's own screen: home on the home tab, the card screen on the card tab. */
    fun isCurrentTabSelected(): Boolean = supportFragmentManager.findFragmentById(R.id.content_fragment_container).let {
        it != null && (it === homeFragment && navigation.selectedItemId == homeItemId ||
            it === transportCardFragment && navigation.selectedItemId == transportItemId)
    }

    /** Selects a tab without running its listener again. */
    private fun markTab(itemId: Int) {
        navigation.setOnItemSelectedListener(null)
        navigation.setOnItemReselectedListener(null)
        navigation.selectedItemId = itemId
        navigation.setOnItemSelectedListener(listeners)
        navigation.setOnItemReselectedListener(listeners)
    }

    /** Removes every screen from the content container. */
    private fun clearScreens() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        for (fragment in fm.fragments) {
            if (fragment.id == R.id.content_fragment_container) transaction.remove(fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    /** Puts one screen into the content container in place of the others. */
    private fun replaceContent(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment_container, fragment, tag)
            .commitAllowingStateLoss()
    }

    /** Common steps before another screen is shown. */
    fun prepareScreenSwitch() {
        dismissSnackbar()
        try {
            dismissKeyboard()
        } catch (_: Exception) {
        }
        setNavigationVisible(true)
    }

    fun selectDefaultTab() = selectHome()

    fun selectHome() {
        markTab(homeItemId)
        showHome(null, null, false)
    }

    fun navigateHome() = selectHome()

    fun showHome(ticketId: String?, deepLink: String?, flag: Boolean) {
        // The region's features may have come with the login after onCreate (first start, sign-up).
        App.mapEnabled = AppUtils.isMapEnabled()
        prepareScreenSwitch()
        refreshCards()
        markTab(homeItemId)
        updateToolbarState(stateMain, null)
        val city = regionMapViewModel.mapName.value ?: ""
        val fragment = HomeFragment(city, deepLink, ticketId, flag)
        homeFragment = fragment
        replaceContent(fragment, "home_fragment")
        setHomeUpEnabled(false)
        setToolbarTitles(city, null, false)
    }

    fun selectTransportCard() {
        markTab(transportItemId)
        showTransportCard(null)
    }

    fun returnToCardList() = selectTransportCard()

    /** Opens the transport card screen, optionally for a read tag or a pending operation. */
    fun showTransportCard(tag: Tag? = null, operation: deeplink.DeeplinkOperationData? = null) {
        prepareScreenSwitch()
        markTab(transportItemId)
        updateToolbarState(stateMain, null)
        val fragment = CardOperationFragment(nfcTag = tag, cardInput = operation)
        transportCardFragment = fragment
        replaceContent(fragment, "transport_card_fragment")
        setHomeUpEnabled(false)
        setToolbarTitles(getString(R.string.transport_card), null, false)
    }

    fun isTransportCardShown(): Boolean = transportCardFragment?.isVisible == true

    private fun openTransportTab(restoreNumber: String?, activateNumber: String?, checkAuth: Boolean) {
        if (checkAuth && !SecureSettings.isAuthorized()) {
            showSignUp(false)
            return
        }
        prepareScreenSwitch()
        markTab(transportItemId)
        val number = restoreNumber ?: activateNumber
        val fragment = if (number != null) {
            CardOperationFragment(hasCardInput = true, cardNumberArg = number, isNewCard = activateNumber != null)
        } else {
            CardOperationFragment()
        }
        transportCardFragment = fragment
        replaceContent(fragment, "transport_card_fragment")
        setHomeUpEnabled(false)
        setToolbarTitles(getString(R.string.transport_card), null, false)
    }

    /** Card list of the transport card screen. */
    fun openCardList() {
        selectTransportCard()
        transportCardFragment?.let { card -> card.lifecycleScope.launchWhenResumed { card.openCardList() } }
    }

    fun showServices(item: ServiceItem?) {
        prepareScreenSwitch()
        markTab(servicesItemId)
        updateToolbarState(stateMain, null)
        val fragment = ServiceDetailFragment(item)
        servicesFragment = fragment
        replaceContent(fragment, "services_fragment")
        setHomeUpEnabled(false)
        setToolbarTitles(item?.name ?: getString(R.string.title_services), null, false)
    }

    fun selectService(item: ServiceItem) = showServices(item)

    /** A service deeplink matched in a list of services or banners: a banner opens its page as a service. */
    fun selectService(item: Any) {
        when (item) {
            is ServiceItem -> showServices(item)
            is ru.cyvezo.transport.api.models.banner.Banner -> showServices(ServiceItem(item.title, 0, item.url))
            else -> showServices(null)
        }
    }

    /** Quick link of the home screen: its item code (HomeHotlinksGridAdapter), handled as the home screen's callback does. */
    fun openService(itemType: Int) {
        homeFragment?.let { app.ui.MainFragmentCallback(5, it)(itemType) }
    }

    fun selectMap() {
        markTab(mapItemId)
        openRegionMap()
    }

    fun openRegionMap() {
        markTab(mapItemId)
        lifecycleScope.launch { openMap() }
    }

    /** Camera map (stops and vehicles). */
    fun showCameraMap() = mapCoroutine(this)

    /** City selection screen, offered when the region has more than one city. */
    fun showCityPicker() {
        prepareScreenSwitch()
        replaceContent(app.ui.CitySelectionFragment(), "city_selection_fragment")
        setHomeUpEnabled(true)
    }

    fun selectProfileTab() = showProfile(false, false)

    fun openProfile() = showProfile(false, false)

    fun showProfile(autoLoad: Boolean, inPaymentFlow: Boolean) {
        prepareScreenSwitch()
        markTab(moreItemId)
        updateToolbarState(stateMain, null)
        val fragment = ProfileFragment(autoLoad, inPaymentFlow)
        profileFragment = fragment
        replaceContent(fragment, "profile_fragment")
        setHomeUpEnabled(false)
        setToolbarTitles(getString(R.string.title_profile), null, false)
    }

    /** Section of the profile ("more") tab; index as in the profile menu. */
    fun openSection(index: Int, arg: Any?) = navigateToSection(index)

    /**
     * Opens a section by number (as the menus pass it): 12 operations, 14 news, 15 FAQ, 16 about, 17 support, 18 feedback, 19 map,
     * anything else the profile tab.
     */
    fun navigateToSection(section: Int) {
        when (section) {
            12 -> lifecycleScope.launch { operationsList(this@NewMainActivity) }
            14 -> showNewsList()
            15 -> faqCoroutine(this, null)
            16 -> showAbout()
            17 -> showSupport()
            18 -> showFeedback(false)
            19 -> openRegionMap()
            else -> showProfile(false, false)
        }
    }

    fun openNews(news: Any?) {
        val id = when (news) {
            is Int -> news
            null -> -1
            else -> try {
                news.javaClass.getMethod("getId").invoke(news) as Int
            } catch (_: Exception) {
                -1
            }
        }
        markTab(moreItemId)
        lifecycleScope.launch { ShowNewsCoroutine(this@NewMainActivity, id)() }
    }

    /** A pushed news id: refreshes the news icons and, with the map on, loads that news. */
    fun loadNews(newsId: Int) {
        a.CoroutineLauncher.launch(lifecycleScope, null, null, app.main.LoadNewsCoroutine(this, newsId, null), 3)
    }

    fun showNewsList() {
        markTab(moreItemId)
        lifecycleScope.launch { ShowNewsListCoroutine(this@NewMainActivity)() }
    }

    fun openFaq(faqId: Int?) = faqCoroutine(this, faqId)

    fun showSupport() {
        prepareScreenSwitch()
        markTab(moreItemId)
        val fragment = SupportFragment()
        supportFragment = fragment
        replaceContent(fragment, "support_fragment")
        setHomeUpEnabled(true)
        setToolbarTitles(getString(R.string.menu_help), null, false)
    }

    /** The about screen: the company text for the current language (InfoFragment). */
    fun showAbout() {
        prepareScreenSwitch()
        markTab(moreItemId)
        replaceContent(app.ui.InfoFragment(), "about_fragment")
        setHomeUpEnabled(true)
        setToolbarTitles(null, null, false)
    }

    fun showFeedback(fromMainScreen: Boolean) {
        prepareScreenSwitch()
        val fragment = FeedbackFragment(fromMainScreen)
        feedbackFragment = fragment
        replaceContent(fragment, "feedback_fragment")
        setHomeUpEnabled(true)
    }

    /** Back from the feedback screen: to the main screen if it came from there, else to support. */
    fun openLastPageById(pageId: Any?) = selectDefaultTab()

    /** Leaves the current screen for the main (default) tab. */
    fun openMainScreen() = selectDefaultTab()

    /** A card shortcut: the virtual card named by the "shortcut" extra (its vid) is refreshed on the home tab. */
    fun handleShortcut(intent: Intent) {
        intent.getStringExtra("shortcut")?.let { virtualCardViewModel.refreshCardByVid(it) }
        selectHome()
    }

    fun navigateBack() = onBackPressed()

    fun openOperation(item: OperationItem, source: String?) {
        lifecycleScope.launch { openOperation(this@NewMainActivity, item, source ?: "") }
    }

    /** A news item by id (the news list's and the news deep link's callers pass news ids). */
    fun openOperationById(operationId: Int) {
        openNews(operationId)
    }

    fun showVirtualCardIssue() {
        prepareScreenSwitch()
        val fragment = SharedCardIssueFragment()
        virtualCardIssueFragment = fragment
        replaceContent(fragment, "virtual_card_issue_fragment")
        setNavigationVisible(false)
    }

    fun switchLanguage(language: String) {
        lifecycleScope.launch { languageSwitchCoroutine(this, this@NewMainActivity, language) }
    }

    /** Starts the QR scanner; mode 0 reads a card number, 1 a payment code. */
    fun startScanner(mode: Int) {
        pendingPermissionRequest = mode
        // ScanActivity reads the mode from ScannerState.
        common.ScannerState.mode = mode
        startActivityForResult(Intent(this, ScanActivity::class.java).putExtra("mode", mode), 100 + mode)
    }

    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        startActivityForResult(Intent.createChooser(intent, null), filePickerRequest)
    }

    fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
        startActivityForResult(Intent.createChooser(intent, null), filePickerRequest)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Scanner: a card number goes to the card-number screen as if typed and confirmed; a ticket link is paid.
        data?.getStringExtra(ScanActivity.cardNumberTag)?.takeIf { requestCode == 100 }?.let { number ->
            transportCardFragment?.cardNumberFragment?.cardNumberEditText?.let {
                it.setText(number)
                it.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
            }
        }
        data?.getStringExtra(ScanActivity.ticketPayUrlTag)?.takeIf { requestCode == 101 }?.let { ticketViewModel.launchFlow(ru.cyvezo.transport.fragment.TicketViewModel.MODE_QR, it) }
        if (requestCode == filePickerRequest) {
            val uri = if (resultCode == RESULT_OK) data?.data else null
            val services = servicesFragment
            if (services != null && services.isVisible) {
                services.deliverFileChooserResult(uri?.let { arrayOf<Uri>(it) })
            }
            // The feedback form's photo: the picked image's bytes go to its view model (checked there).
            val feedback = feedbackFragment
            if (uri != null && feedback != null && feedback.isVisible) {
                val bytes = try { contentResolver.openInputStream(uri)?.use { it.readBytes() } } catch (_: Exception) { null }
                feedback.feedbackViewModel().onImagePicked(bytes)
            }
        }
    }

    /** Opens a mail app addressed to support. */
    fun mailto() {
        try {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
        } catch (_: Exception) {
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  TOOLBAR
    // ─────────────────────────────────────────────────────────────

    /** The one toolbar-title setter; centered changes only the subtitle's style. */
    fun setToolbarTitles(title: String?, subtitle: String?, centered: Boolean) {
        toolbar.visibility = View.VISIBLE
        toolbarTitle.text = title ?: ""
        toolbarTitle.visibility = View.VISIBLE
        if (subtitle.isNullOrEmpty()) {
            toolbarSubtitle.visibility = View.GONE
        } else {
            toolbarSubtitle.text = subtitle
            toolbarSubtitle.visibility = View.VISIBLE
        }
    }

    /** Same setter under the name the card-issue flow uses. */
    fun selectTransportTab(title: String?, subtitle: String?, isVisible: Boolean) =
        setToolbarTitles(title, subtitle, isVisible)

    fun updateToolbar(
        appTitle: String,
        showDivider: Boolean = false,
        activator: Any? = null,
        showMore: Boolean = false,
        subTitle: String? = null
    ) {
        setToolbarTitles(appTitle, subTitle, false)
    }

    fun showCityInToolbar(city: String) = setToolbarTitles(city, null, false)

    fun setBackButtonVisible(visible: Boolean) = setHomeUpEnabled(visible)

    fun updateHomeToolbarVisibility(visible: Boolean) {
        toolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Toolbar look: stateMain is the plain toolbar, toolbarState the one over the blue header. */
    fun updateToolbarState(state: Int, homeActivity: Any?) {
        currentToolbarState = state
        mBlueBG.visibility = if (state == toolbarState) View.VISIBLE else View.GONE
        toolbar.visibility = View.VISIBLE
    }

    @JvmName("changeHomeUpEnabled")
    fun setHomeUpEnabled(enabled: Boolean) {
        homeUpEnabled = enabled
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    @JvmName("getBlueBGView")
    fun getBlueBG(): View = mBlueBG

    fun getContainerId(): Int = R.id.content_fragment_container

    fun getDialogTheme(): Int = R.style.AppTheme_BottomSheethDialogTheme

    fun getSheetTheme(): Int = getDialogTheme()

    fun getUiMode(): Int = getDialogTheme()

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.drawer_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /** The drawer sheet (the toolbar's menu button): every section, the current one marked. */
    fun showDrawer() {
        drawerBottomSheet?.takeIf { it.isVisible }?.dismiss()
        val section = when (supportFragmentManager.findFragmentById(R.id.content_fragment_container)?.tag) {
            "home_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_HOME
            "transport_card_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_CARD
            "profile_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_PROFILE
            "openmap_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_LOCATION
            "news_list_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_NEWS
            "faq_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_FAQ
            "about_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_ABOUT
            "support_fragment" -> app.ui.DrawerBottomSheetDialogFragment.SELECT_SUPPORT
            else -> 0
        }
        val sheet = app.ui.DrawerBottomSheetDialogFragment(getSheetTheme(), section, regionMapViewModel.mapName.value ?: "")
        drawerBottomSheet = sheet
        sheet.show(supportFragmentManager, app.ui.DrawerBottomSheetDialogFragment.TAG)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (item.itemId == R.id.action_drawer) {
            showDrawer()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // ─────────────────────────────────────────────────────────────
    //  LOADING, MESSAGES
    // ─────────────────────────────────────────────────────────────

    fun showLoading() = app.main.showLoading(this)

    fun hideLoading() = app.main.hideLoading(this)

    fun showProgress() = showLoading()

    fun hideProgress() = hideLoading()

    fun setOverlayVisible(visible: Boolean) {
        loadViewBlue.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun dismissKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((currentFocus ?: rootGroup).windowToken, 0)
    }

    fun dismissBottomSheets() {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BottomSheetDialogFragment && fragment.isAdded) {
                try {
                    fragment.dismissAllowingStateLoss()
                } catch (_: Exception) {
                }
            }
        }
    }

    fun showMessage(duration: Int, text: String, action: String?, persistent: Boolean) {
        showSnackbar(if (persistent) -2 else duration, text)
    }

    /** The no-network message. */
    fun showSnackbar() = showSnackbar(0, getString(R.string.error_no_network))

    fun sendServiceMessage(text: String) = showSnackbar(0, text)

    fun showEmptyAlert() = showSnackbar(0, getString(R.string.base_error))

    fun showCardTermsWarning(text: String) = showSnackbar(0, text)

    /** A message at the top of the screen that slides away after a few seconds. */
    fun showWaitingNotification(number: String?, operationId: Int?) {
        operationMessage.text = number ?: ""
        operationMessage.visibility = View.VISIBLE
        operationMessage.setOnClickListener {
            operationMessage.visibility = View.GONE
            if (operationId != null) lifecycleScope.launch { openOperation(operationId, false) }
        }
        handler.postDelayed(MainActivityUiAction(this, 3), 5000L)
    }

    /** The rate dialog, while its question was not shown yet; its button (ClickHandler2 kind 6) asks the store for an in-app review. */
    fun showReviewPrompt() {
        if (AppState.isRateShown()) return
        val dialog = app.ui.AdBannerDialog(this)
        dialog.setTitle(getString(R.string.review_dialog_title))
        dialog.setMessage(getString(R.string.review_dialog_message))
        dialog.setPositiveButton(getString(R.string.review_dialog_button), app.ui.ClickHandler2(6, this, dialog))
        dialog.show()
    }

    fun showError(message: String?) {
        hideLoading()
        showSnackbar(0, if (message.isNullOrEmpty()) getString(R.string.base_error) else message)
    }

    /** Error of a request: unauthorised users go back to the start; known API codes get their message. */
    fun showError(exception: Exception?) {
        hideLoading()
        if (exception !is ApiException) {
            showSnackbar(0, getString(R.string.base_error))
            return
        }
        val code = exception.code
        when {
            code == 2 || code == 4 || code == 5 -> {
                SecureSettings.setAuthorized(false)
                showSplash(true)
            }
            code in 100..199 -> {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MINUTE, code - 100)
                showSnackbar(0, String.format(getString(R.string.err_suspended_until_date), SimpleDateFormat("dd.MM.yyyy HH:mm").format(calendar.time)))
            }
            else -> showSnackbar(0, exception.message ?: getString(R.string.base_error))
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  DATA
    // ─────────────────────────────────────────────────────────────

    /** Reloads the card data after a screen switch or a change of cards. */
    fun refreshCards() {
        try {
            virtualCardViewModel.refreshCardStatuses()
        } catch (_: Exception) {
        }
    }

    /** Refreshes the news icons of the open screens. */
    fun refreshHome() {
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = app.main.ClearViewsCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
    }

    fun observeVirtualCardData() {
        virtualCardViewModel.reloadAll(true)
    }

    fun resetVirtualCard() {
        virtualCardIssueFragment = null
        refreshCards()
    }

    fun smoothScrollTo() {
        rootGroup.scrollTo(0, 0)
    }

    // ─────────────────────────────────────────────────────────────
    //  BACK
    // ─────────────────────────────────────────────────────────────

    /**
     * Back: an open sub-screen goes one step back, a non-home tab goes to home, and on home a second
     * press within 3 s leaves the app.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        try {
            dismissKeyboard()
        } catch (_: Exception) {
        }
        if (isSplashVisible() || pinPadFragment?.isVisible == true) {
            finishAffinity()
            return
        }
        if (signupFragment?.isVisible == true) {
            exiting()
            return
        }
        val card = transportCardFragment
        if (card != null && card.isVisible) {
            card.onBackPressed()
            return
        }
        val detail = transportFragment
        if (detail != null && detail.isVisible) {
            lifecycleScope.launch { operationsList(this@NewMainActivity) }
            return
        }
        val newsItem = ticketFragment
        if (newsItem != null && newsItem.isVisible && cardFragment != null) {
            showNewsList()
            return
        }
        if (!isCurrentTabSelected() || homeFragment?.isVisible != true) {
            selectDefaultTab()
            return
        }
        if (exitPressed) {
            MainActivityUiAction(this, 1).run()
            return
        }
        exitPressed = true
        showSnackbar(0, getString(R.string.press_back_again_to_exit))
        handler.postDelayed(MainActivityUiAction(this, 2), 3000L)
    }
}
