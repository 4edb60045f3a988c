/*
 * Hosts a card-payment flow in one shared layout and tracks its fragments through nullable fields.
 * Most screen changes are launched as coroutines on lifecycleScope that hand this activity to
 * FastPayFlowUtils. onCreate either adds a PIN fragment first or goes straight to initScreen, and
 * initScreen runs again on every onNewIntent. initScreen sends each intent to the shortcut path,
 * the card-number path or the main flow. Window and toolbar styling goes through applyMode, and
 * currentMode records which toolbar is installed so that repeated requests return early.
 * onBackPressed checks the fragment fields in a fixed order, and the last section exposes aliases
 * that the flow helpers call back into.
 */
package ru.cyvezo.transport.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.nfc.cardemulation.CardEmulation
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.work.impl.WorkManagerImpl


import app.main.FastPayObserver
import app.main.PinFragment as PinpadFragment
import app.main.SharedCardIssueFragment as PinpadHostFragment

import app.ui.CardOperationsFragment as AmountFragment
import app.ui.CardInfoFragment as AmountInputFragment
import app.ui.CardCreatedFragment as CancelFragment
import app.ui.CardsListFragment as ConfirmFragment
import app.ui.CardInfoFragment2 as InfoFragment
import app.ui.CardBalanceFragment as KeypadFragment
import app.ui.VirtualCardFragment as LoadingFragment
import app.ui.OperationDetailFragment as LockFragment
import app.ui.PaymentMethodFragment as MinMaxFragment
import app.ui.CardAmountFragment as OperationFragment
import app.ui.TripsFragment
import app.ui.CardWebFragment as WebFragment

import app.core.AppHelper

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import app.api.ApiException

import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.HCEService
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings

import app.log.ErrorLogger

import workers.WorkerTags

class FastPayActivity : Hilt_FastPayActivity() {
    /**
     * Set only in onCreate, when a PIN is required. If initScreen finds it still visible, it
     * removes it and clears the background request.
     */
    var pinpadFragment: PinpadFragment? = null

    // views from the single shared layout
    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * Assigned in onCreate. applyModeStyle hides it outside its own try block, so it must be set
     * before the first mode change. applyColoredMode shows it and applyDefaultMode hides it.
     */
    lateinit var blueBG: View
    /**
     * Each viewModels() delegate creates its view model lazily on first access. The instance is
     * scoped to this activity and outlives configuration changes.
     */
    val serverConnectViewModel: ServerConnectViewModel by viewModels()
    val regionMapViewModel: RegionMapViewModel by viewModels()
    val virtualCardViewModel: VirtualCardViewModel by viewModels()

    /**
     * Holds the state that Back handling reads: closeRootPending, pendingColor and
     * selectedOperation. Its cardLiveData is observed once from initScreen.
     */
    val sharedCardInfoViewModel: SharedCardInfoViewModel by viewModels()
    /**
     * Two toolbars share the layout. At most one of them is the support action bar at a time;
     * applyDefaultMode installs the plain one and applyColoredMode installs the colored one.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var toolbarSubtitle: TextView
    private lateinit var toolbarColored: Toolbar
    private lateinit var toolbarColoredTitle: TextView

    /**
     * Set by the first Back press on the root screen. A second press while it is still set calls
     * finishAffinity. A posted 3000 ms reset clears it, and so do onPause and onResume.
     */
    @JvmField var exitPending = false
    /**
     * The same two-press rule as exitPending, but for leaving the web screen once its WebView has
     * no history left.
     */
    @JvmField var webExitPending = false
    /**
     * onResume restores the home-as-up arrow only while this flag is false.
     */
    var unusedFlag = false
    /**
     * Becomes true when a card-number intent matches a stored card. The shortcut path resets it to
     * false.
     */
    var cardSelected = false

    // наблюдатели за фоновыми задачами уже подписаны
    private var initialized = false

    // наблюдатели экрана и опрос сервера уже запущены
    private var screenObserved = false


    /**
     * onBackPressed checks these references in a fixed order and acts on the first one that is
     * non-null and visible. A null field is simply skipped.
     */
    var loadingFragment: LoadingFragment? = null
    var keypadFragment: KeypadFragment? = null
    var lockFragment: LockFragment? = null
    var pinFragment: TripsFragment? = null
    var confirmFragment: ConfirmFragment? = null
    var operationFragment: OperationFragment? = null
    var amountFragment: AmountFragment? = null
    var minMaxFragment: MinMaxFragment? = null
    var webFragment: WebFragment? = null
    var cancelFragment: CancelFragment? = null
    var infoFragment: InfoFragment? = null
    var amountInputFragment: AmountInputFragment? = null
    var pinpadHostFragment: PinpadHostFragment? = null

    /**
     * MODE_SECONDARY selects the plain toolbar and MODE_PRIMARY the colored one. MODE_THIRD and
     * MODE_FOURTH differ only in the status bar colour that applyModeStyle picks, and applyMode
     * maps them to the colored toolbar.
     */
    private val MODE_SECONDARY = 1
    private val MODE_PRIMARY = 2
    private val MODE_THIRD = 3
    private val MODE_FOURTH = 4
    /**
     * A value of 0 means no toolbar has been installed by the mode helpers. applyModeStyle resets
     * it to 0, which forces the next applyDefaultMode or applyColoredMode to reinstall its
     * toolbar.
     */
    private var currentMode = 0

    var lastTitle: String = ""

    /**
     * Remembered apart from the action bar, so that onResume can reapply the arrow state after the
     * activity returns.
     */
    var homeButtonEnabled: Boolean = false


    // ─────────── common helpers ───────────

    fun closeRoot() {
        // Every helper of this kind launches on lifecycleScope, so its work is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            FastPayFlowUtils.closeRoot(this@FastPayActivity)
        }
    }

    /**
     * Worked cases, assuming isCardPurchaseType2 is on. With pendingColor 5 and both type0 and
     * type1 off, closeRootPending becomes true and closeRoot runs. With pendingColor 5 and type1
     * on, FastPayFlowUtils.handleBackWithAuth runs. With pendingColor 0, or with type2 off, only
     * closeRoot runs.
     */
    fun handleBackWithAuth(root: Boolean) {
        // Cleared first, so the flag stays true only when the one branch below sets it.
        sharedCardInfoViewModel.closeRootPending = false
        if (FeatureFlags.isCardPurchaseType2()) {
            val pendingColor = sharedCardInfoViewModel.pendingColor
            // A null colour counts as non-zero here, so a missing colour takes the same path as a
            // non-zero one.
            if (pendingColor == null || pendingColor != 0) {
                if (!FeatureFlags.isCardPurchaseType0() && !FeatureFlags.isCardPurchaseType1()) {
                    sharedCardInfoViewModel.closeRootPending = true
                    closeRoot()
                    return
                }
                lifecycleScope.launch {
                    FastPayFlowUtils.handleBackWithAuth(this@FastPayActivity, root)
                }
                return
            }
        }
        closeRoot()
    }

    /**
     * Clears the background request and then starts the flow with restart taken from backStack.
     * The other startFlow arguments keep their default of false.
     */
    fun showMainFlow(backStack: Boolean) {
        setBackgroundRequested(false)
        startFlow(restart = backStack)
    }

    fun setBackgroundRequested(requested: Boolean) {
        lifecycleScope.launch {
            FastPayFlowUtils.setBackgroundRequested(this@FastPayActivity, requested)
        }
    }

    fun hideLoading() {
        lifecycleScope.launch {
            FastPayFlowUtils.hideLoading(this@FastPayActivity)
        }
    }


    /**
     * Runs from onCreate when no PIN is needed, and from onNewIntent on every new intent.
     * Observers below and the polling are registered only on the first run.
     */
    fun initScreen() {
        try {
            // Makes HCEService the preferred card-emulation service while this activity is in
            // front. Any exception is dropped. onPause unsets the service and onResume sets it
            // again.
            if (AppUtils.isHceEnabled()) {
                val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
                if (nfcAdapter != null) {
                    val cardEmulation = CardEmulation.getInstance(nfcAdapter)
                    cardEmulation.setPreferredService(
                        this,
                        ComponentName(this, HCEService::class.java)
                    )
                }
            }
        } catch (_: Exception) {
            // Игнорируем ошибку
        }

        // Without authorization or card mode, the main screen opens and nothing below runs. That
        // includes the observers and the polling.
        if (!SecureSettings.isAuthorized() || !FeatureFlags.canUseCardMode2()) {
            openMainScreen()
            return
        }

        try {
            // Removes the PIN fragment if it is still visible, then clears the background request
            // it had needed.
            if (pinpadFragment != null && pinpadFragment!!.isVisible) {
                supportFragmentManager.beginTransaction().apply {
                    remove(pinpadFragment!!)
                    commit()
                }
                setBackgroundRequested(false)
            }
        } catch (_: Exception) {
        }
        // Calls applyModeStyle(MODE_THIRD): colored window and action bar, status_bar_third, both
        // toolbars and blueBG hidden, and currentMode reset to 0.
        applyMode(0, MODE_THIRD)

        // A shortcut extra wins over card_number when an intent carries both. An intent with
        // neither extra restarts the main flow.
        when {
            intent.hasExtra("shortcut") && FeatureFlags.canUseCardMode2() -> handleShortcutIntent(intent)
            intent.hasExtra("card_number") -> handleCardNumberIntent(intent)
            else -> showMainFlow(backStack = true)
        }

        // firstRun is read before the flag is set. Without this guard, every onNewIntent would
        // attach another observer to the same LiveData.
        val firstRun = !screenObserved
        screenObserved = true
        // Connection polling starts only when the map is disabled, using the value cached in
        // onCreate.
        if (!App.mapEnabled && firstRun) {
            serverConnectViewModel.connectionState.observe(this, FastPayObserver(this, 1))
            serverConnectViewModel.viewModelScope.launch {
                serverConnectViewModel.startPolling()
            }
        }

        // These renewal, shortcut and reload calls run on every initScreen, not only on the first
        // run.
        virtualCardViewModel.requestCardRenewal()
        virtualCardViewModel.createCardShortcuts()
        virtualCardViewModel.reloadAll(true)
        regionMapViewModel.loadRegions()
        if (firstRun) regionMapViewModel.mapsError.observe(this, FastPayObserver(this, 2))
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.screen_hold, R.anim.screen_hold)

        if (FeatureFlags.isCardFlagEnabled() && firstRun) {
            virtualCardViewModel.visibleState.observe(this, FastPayObserver(this, 3))
        }

        // Observed once per activity instance, like the other firstRun observers. The observer
        // stops with the activity's lifecycle.
        if (firstRun) sharedCardInfoViewModel.cardLiveData.observe(
            this,
            FastPayObserver(this, 4)
        )

        VirtualCardShortcutHelper.checkShortcuts()
    }



    fun showLoadingScreen(root: Boolean) {
        lifecycleScope.launch {
            FastPayFlowUtils.showLoadingScreen(this@FastPayActivity, root)
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  РАБОТА С ИНТЕНТОМ
    // ─────────────────────────────────────────────────────────────

    fun handleCardNumberIntent(intent: Intent) {
        if (webFragment != null && webFragment!!.isVisible) {
            return
        }

        try {
            // A missing extra yields null here. The !! inside the lookup then throws, the
            // exception is caught, and the result becomes null, which opens the main screen.
            val cardId = intent.getStringExtra("card_number")

            // runBlocking blocks the calling thread until findVidByNumber returns. Any exception
            // from the lookup is turned into null.
            val vCardId = runBlocking {
                try {
                    virtualCardViewModel.findVidByNumber(cardId!!)

                } catch (_: Exception) {
                    null
                }
            }

            if (vCardId.isNullOrEmpty()) {
                openMainScreen()
                return
            }

            // The preferences file name is built from the region group and the current region id,
            // so each region keeps its own card set.
            val key = SettingsKeys.getRegionalVCardGroupName(
                SecureSettings.getRegionGroup(),
                AppState.regionId
            )
            // The set is stored as one string joined with "|". For example, "v1|v2" becomes {"v1",
            // "v2"}. When the key is absent, the set is empty.
            val storedRaw = AppHelper.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE)
                .getString("virtual-card-user-set", null)
            val userSet = if (storedRaw != null)
                storedRaw.split("|").toSet()
            else
                emptySet()

            // Only a vid found in the stored set is refreshed and opened with cardSelected set to
            // true. An unknown vid goes to the main screen.
            if (userSet.contains(vCardId)) {
                virtualCardViewModel.refreshCardByVid(vCardId)
                cardSelected = true
                showMainFlow(true)
            } else {
                openMainScreen()
            }
        } catch (_: Exception) {
            // Any failure in reading the preferences or refreshing the card also falls back to the
            // main screen.
            openMainScreen()
        }
    }


    fun handleShortcutIntent(intent: Intent) {
        // While the web screen is visible, the intent is ignored entirely and the screen does not
        // change.
        if (webFragment != null && webFragment!!.isVisible) {
            return
        }
        try {
            val shortcutValue = intent.getStringExtra("shortcut")
            val key = SettingsKeys.getRegionalVCardGroupName(
                SecureSettings.getRegionGroup(),
                AppState.regionId
            )
            val storedRaw = AppHelper.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE)
                .getString("virtual-card-user-set", null)
            val userSet = if (storedRaw != null)
                storedRaw.split("|").toSet()
            else
                emptySet()

            // The card is refreshed only when the shortcut value is in the stored set. Whether it
            // is found or not, and even after an exception, the method ends by clearing
            // cardSelected and restarting the main flow.
            if (userSet.contains(shortcutValue)) {
                virtualCardViewModel.refreshCardByVid(shortcutValue!!)
            }
        } catch (_: Exception) {
        }
        cardSelected = false
        showMainFlow(true)
    }

    // ─────────────────────────────────────────────────────────────
    //  STYLE HELPERS
    // ─────────────────────────────────────────────────────────────

    fun applyModeStyle(mode: Int?) {
        // Colours only the window, the action bar and the status bar. Afterwards it hides both
        // toolbars and blueBG and resets currentMode to 0.
        try {
            when (mode) {
                // Null is what applyMode passes for an unknown fragment id. It keeps the colored
                // palette when the colored toolbar is installed and uses the default palette
                // otherwise.
                null -> {
                    if (currentMode == MODE_PRIMARY) {
                        window.setBackgroundDrawableResource(R.color.window_background_colored)
                        supportActionBar?.setBackgroundDrawable(
                            ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_colored_background))
                        )
                        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_primary)
                        WindowInsetsControllerCompat(window, window.decorView)
                            .isAppearanceLightStatusBars = false
                    } else {
                        window.setBackgroundDrawableResource(R.color.window_background_default)
                        supportActionBar?.setBackgroundDrawable(
                            ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_default_background))
                        )
                        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_default)
                        WindowInsetsControllerCompat(window, window.decorView)
                            .isAppearanceLightStatusBars = false
                    }
                }
                MODE_THIRD -> {
                    window.setBackgroundDrawableResource(R.color.window_background_colored)
                    val darkBgColor = ContextCompat.getColor(
                        this, R.color.toolbar_colored_background
                    )
                    supportActionBar?.setBackgroundDrawable(ColorDrawable(darkBgColor))
                    window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_third)
                    // Включаем светлые иконки в статус-баре для тёмного фона
                    WindowInsetsControllerCompat(window, window.decorView)
                        .isAppearanceLightStatusBars = false
                }
                // Same colours as MODE_PRIMARY except status_bar_fourth. onCreate uses this mode
                // for the PIN screen.
                MODE_FOURTH -> {
                    window.setBackgroundDrawableResource(R.color.window_background_colored)
                    supportActionBar?.setBackgroundDrawable(
                        ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_colored_background))
                    )
                    window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_fourth)
                    WindowInsetsControllerCompat(window, window.decorView)
                        .isAppearanceLightStatusBars = false
                }
                MODE_PRIMARY -> {
                    window.setBackgroundDrawableResource(R.color.window_background_colored)
                    supportActionBar?.setBackgroundDrawable(
                        ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_colored_background))
                    )
                    window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_primary)
                    WindowInsetsControllerCompat(window, window.decorView)
                        .isAppearanceLightStatusBars = false
                }
                else -> {
                    // Any other value, including 0 and MODE_SECONDARY, gets the default palette.
                    window.setBackgroundDrawableResource(R.color.window_background_default)
                    supportActionBar?.setBackgroundDrawable(
                        ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_default_background))
                    )
                    window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_default)
                    WindowInsetsControllerCompat(window, window.decorView)
                        .isAppearanceLightStatusBars = false
                }
            }
        } catch (_: Exception) {
            // Игнорируем ошибку стилей
        }
        // These lines sit outside the try block, so they run even when the styling above threw.
        toolbar.visibility = View.GONE
        toolbarColored.visibility = View.GONE
        blueBG.visibility = View.GONE
        currentMode = 0
    }

    fun applyColoredMode() {
        try {
            // The early return makes repeated calls cheap. If an exception hits midway,
            // currentMode keeps its old value and the next call tries again.
            if (currentMode == MODE_PRIMARY) return
            // Installing toolbarColored as the support action bar means that later
            // supportActionBar calls, such as the home arrow and hide/show, act on this toolbar.
            setSupportActionBar(toolbarColored)
            window.setBackgroundDrawableResource(R.color.window_background_colored)
            supportActionBar?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_colored_background))
            )
            window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_primary)
            WindowInsetsControllerCompat(window, window.decorView)
                .isAppearanceLightStatusBars = false
            toolbar.visibility = View.GONE
            toolbarColored.visibility = View.VISIBLE
            blueBG.visibility = View.VISIBLE
            currentMode = MODE_PRIMARY
        } catch (_: Exception) {
            // Игнорируем ошибку стилей
        }
    }

    fun applyDefaultMode() {
        try {
            // Mirrors applyColoredMode: the plain toolbar becomes the action bar and blueBG is
            // hidden.
            if (currentMode == MODE_SECONDARY) return
            setSupportActionBar(toolbar)
            window.setBackgroundDrawableResource(R.color.window_background_default)
            supportActionBar?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_default_background))
            )
            window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_default)
            WindowInsetsControllerCompat(window, window.decorView)
                .isAppearanceLightStatusBars = false
            toolbar.visibility = View.VISIBLE
            toolbarColored.visibility = View.GONE
            blueBG.visibility = View.GONE
            currentMode = MODE_SECONDARY
        } catch (_: Exception) {
            // Игнорируем ошибку стилей
        }
    }

    /**
     * Fragment id 0 styles the window from toolbarMode alone; toolbarMode is read only in that
     * case. Id 1 installs the plain toolbar, ids 2 to 4 install the colored one, and any other id
     * falls back to applyModeStyle(null). For example, applyMode(0, MODE_FOURTH) styles the PIN
     * screen, and applyMode(3, null) installs the colored toolbar.
     */
    fun applyMode(fragmentId: Int, toolbarMode: Int?) {
        try {
            when (fragmentId) {
                0 -> applyModeStyle(toolbarMode)
                MODE_SECONDARY -> applyDefaultMode()
                MODE_PRIMARY -> applyColoredMode()
                MODE_FOURTH -> applyColoredMode()
                MODE_THIRD -> applyColoredMode()
                else -> applyModeStyle(null)
            }
        } catch (_: Exception) {
            // Игнорируем ошибку стилей
        }
    }

    fun setToolbarTitles(title: String?, subtitle: String?, centered: Boolean) {
        val cleanTitle = title
        // The title is written to both toolbars, so it shows whichever one is installed. The
        // subtitle exists only on the plain toolbar.
        toolbarTitle.text = cleanTitle
        toolbarColoredTitle.text = cleanTitle
        toolbarTitle.visibility = View.VISIBLE
        toolbarColoredTitle.visibility = View.VISIBLE

        ErrorLogger.setTextColorRes(toolbarTitle, R.color.toolbar_title)
        // A null or empty subtitle hides the subtitle view. Otherwise, centered only chooses the
        // colour resource.
        if (subtitle.isNullOrEmpty()) {
            toolbarSubtitle.visibility = View.GONE
        } else {
            if (centered) {
                toolbarSubtitle.visibility = View.VISIBLE
                toolbarSubtitle.text = subtitle
                ErrorLogger.setTextColorRes(toolbarSubtitle, R.color.toolbar_subtitle_centered)
                toolbarSubtitle.setOnClickListener {
                }
            } else {
                toolbarSubtitle.visibility = View.VISIBLE
                toolbarSubtitle.text = subtitle
                ErrorLogger.setTextColorRes(toolbarSubtitle, R.color.toolbar_subtitle)
                toolbarSubtitle.setOnClickListener {
                }
            }
        }
    }

    fun setHomeAsUpEnabled(enabled: Boolean) {
        // Stored even when there is no action bar yet, so onResume can apply the value later.
        homeButtonEnabled = enabled
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(enabled)
        }
    }

    fun observeCardWork() {
        // The first call clears pending work and registers three WorkManager observers, one for
        // each tag, tied to this activity's lifecycle. Later calls only reload the work state.
        if (initialized) {
            virtualCardViewModel.viewModelScope.launch {
                virtualCardViewModel.reloadWorkState()
            }
        } else {
            // clearPendingWork runs in a launched coroutine, so the observers below may be
            // registered before it finishes.
            virtualCardViewModel.viewModelScope.launch {
                VirtualCardViewModel.clearPendingWork()
            }
            WorkManagerImpl.getInstance(AppHelper.getAppContext()).getWorkInfosByTagLiveData(WorkerTags.primaryTag())
                .observe(this, FastPayObserver(this, 5))
            WorkManagerImpl.getInstance(AppHelper.getAppContext()).getWorkInfosByTagLiveData(WorkerTags.secondaryTag())
                .observe(this, FastPayObserver(this, 6))
            WorkManagerImpl.getInstance(AppHelper.getAppContext()).getWorkInfosByTagLiveData(WorkerTags.tertiaryTag())
                .observe(this, FastPayObserver(this, 0))
            initialized = true
        }
    }


    // ─────────────────────────────────────────────────────────────
    //  NAVIGATION HELPERS
    // ─────────────────────────────────────────────────────────────

    fun openMainScreen() {
        // Starts NewMainActivity with a fixed set of flags. This method does not finish the
        // current activity itself.
        startActivity(
            Intent(this, NewMainActivity::class.java)
                .addFlags(335593472)
        )
    }

    /** The amount step of the purchase; isBackNavigation picks the reverse animations. */
    fun openAmountScreen(isBackNavigation: Boolean) {
        // Unlike the other open helpers, this builds an AmountFragmentCoroutine and invokes it,
        // instead of calling FastPayFlowUtils.
        lifecycleScope.launch { app.main.AmountFragmentCoroutine(this@FastPayActivity, isBackNavigation).invoke() }
    }

    fun openCardScreen(showConfirm: Boolean) {
        lifecycleScope.launch {
            FastPayFlowUtils.openCardScreen(this@FastPayActivity, showConfirm)
        }
    }

    fun openConfirmScreen(showCancel: Boolean) {
        lifecycleScope.launch {
            FastPayFlowUtils.openConfirmScreen(this@FastPayActivity, showCancel)
        }
    }

    fun openPinScreen(showInternal: Boolean) {
        lifecycleScope.launch {
            FastPayFlowUtils.openPinScreen(this@FastPayActivity, showInternal)
        }
    }

    /**
     * All four arguments default to false. The companion overload always leaves restart at false.
     */
    fun startFlow(
        showInternal: Boolean = false,
        backStack: Boolean = false,
        logout: Boolean = false,
        restart: Boolean = false
    ) {
        lifecycleScope.launch {
            FastPayFlowUtils.startFlow(this@FastPayActivity, showInternal, backStack, logout, restart)
        }
    }

    fun showError(exception: Exception) {
        // Hides the loader before any message is shown.
        hideLoading()
        // When the map is disabled, every error reads as no network, whatever its type.
        if (!AppUtils.isMapEnabled()) {
            showMessage(0, getString(R.string.error_no_network))
        } else if (exception is ApiException) {
            val code = exception.code
            when {
                code == 2 -> handleUnauthorized()
                code == 3 -> showMessage(0, getString(R.string.error_request_rejected))
                // Codes 4 and 5 both drop authorization and open the main screen without showing a
                // message.
                code == 4 -> {
                    SecureSettings.setAuthorized(false)
                    openMainScreen()
                }
                code == 5 -> {
                    SecureSettings.setAuthorized(false)
                    openMainScreen()
                }
                code == 7 -> showMessage(0, getString(R.string.error_not_allowed))
                // The message is shown first, then the session token and secret are cleared.
                code == 8 -> {
                    showMessage(0, getString(R.string.error_session_expired))
                    AppUtils.sessionToken = null
                    AppUtils.sessionSecret = null
                }
                // Codes 100..199 carry a minute offset from now, e.g. 130 shows the current time
                // plus 30 minutes as dd.MM.yyyy HH:mm, using the device's default locale and time
                // zone.
                code in 100..199 -> {
                    val template = getString(R.string.error_try_again_at)
                    val calendar = Calendar.getInstance()
                    // The offset ranges from 0 to 99 minutes. For example, code 100 shows the
                    // current time and code 199 shows the time 99 minutes ahead.
                    calendar.add(Calendar.MINUTE, code - 100)
                    val formatted = SimpleDateFormat("dd.MM.yyyy HH:mm").format(calendar.time)
                    showMessage(0, String.format(template, formatted))
                }
                code == 500 -> showMessage(0, getString(R.string.error_server))
                code == 503 -> showMessage(0, getString(R.string.error_service_unavailable))
                code == -2 -> showMessage(0, getString(R.string.error_no_network))
                code == -23 -> showMessage(0, getString(R.string.error_payment_declined))
                else -> showMessage(0, getString(R.string.error_unknown))
            }
        } else {
            // Any exception other than ApiException gets the generic message.
            showMessage(0, getString(R.string.error_unknown))
        }
    }

    fun processOperation(action: Int, operationItem: OperationItem?) {
        lifecycleScope.launch {
            FastPayFlowUtils.processOperation(this@FastPayActivity, action, operationItem)
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  LIFECYCLE
    // ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and again in onResume, so the current activity always points at this
        // instance while it is in front.
        AppHelper.setCurrentActivity(this)
        // The value is cached for initScreen and onPause. showError reads AppUtils.isMapEnabled
        // live instead.
        App.mapEnabled = AppUtils.isMapEnabled()

        // Регион из intent
        if (intent.hasExtra("region")) {
            // The region switches only when the id differs from the current one. runBlocking loads
            // the region list before the layout is set, and an id not in the list is ignored.
            val newRegionId = intent.getIntExtra("region", 0)
            if (newRegionId != AppState.regionId) {
                var regions: List<RegionItem> = emptyList()
                runBlocking {
                    regions = regionMapViewModel.loadRegionList()
                }
                val selectedRegion = regions.find { it.id == newRegionId }
                if (selectedRegion != null) {
                    regionMapViewModel.selectRegion(selectedRegion)
                }
            }
        }

        // Runs after any region selection above, so it sees the new region.
        SecureSettings.refreshRegionId()
        // Must precede the findViewById calls. The lateinit views below have to be assigned before
        // initScreen or applyMode touches them.
        setContentView(R.layout.activity_fast_pay)

        // ───── init shared views
        headerView = findViewById(R.id.header)
        footerView = findViewById(R.id.footer)
        blueBG = findViewById(R.id.blueBG)
        contentView = findViewById(R.id.contentRoot)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title)
        toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle)
        toolbarColored = findViewById(R.id.toolbarColored)
        toolbarColoredTitle = toolbarColored.findViewById(R.id.toolbar_title_colored)
        val toolbarSubtitleColored = toolbarColored.findViewById<TextView>(R.id.toolbar_subtitle_colored)
        // Если нужен пин-код — сначала показываем PINPAD в том же layout
        if (SecureSettings.isPinSecure() && SecureSettings.isCtrlMagicEmpty()) {
            // applyMode hides blueBG, so the next line shows it again. Swapping the two lines
            // would leave blueBG hidden on the PIN screen.
            AppState.pendingState = null
            applyMode(0, MODE_FOURTH)
            blueBG.visibility = View.VISIBLE

            hideKeyboardOrDismiss()

            // The PIN fragment is added under the tag "pinpad_fragment". initScreen is not run on
            // this path.
            pinpadFragment = PinpadFragment(8900, true)
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.screen_enter_right, R.anim.screen_hold)
                add(R.id.content_fragment_container, pinpadFragment!!, "pinpad_fragment")
                commit()
            }
            // Clears the title and hides the subtitle on the PIN screen.
            setToolbarTitles("", null, centered = false)
        } else {
            initScreen()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come before initScreen because initScreen reads the activity's intent
        // property.
        lifecycleScope.launch {
            setIntent(intent)
            initScreen()
        }
    }

    /**
     * Checks run in a fixed order and the first visible fragment wins, so reordering them changes
     * where Back leads. The min/max auth path and WebView history navigation both return once
     * handled.
     */
    override fun onBackPressed() {
        try {
            // Hides the soft keyboard directly. hideKeyboardOrDismiss below then hides it again
            // and also dismisses the snackbar.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        } catch (_: Exception) {
        }

        hideKeyboardOrDismiss()

        if (keypadFragment != null && keypadFragment!!.isVisible) {
            startFlow(showInternal = false, backStack = false)
            return
        }
        if (amountFragment != null && amountFragment!!.isVisible) {
            openCardScreen(true)
            return
        }
        // An operation of type 0 returns to the card screen. Any other type, or no selected
        // operation, returns to the confirm screen.
        if (operationFragment != null && operationFragment!!.isVisible) {
            val op = sharedCardInfoViewModel.selectedOperation
            if (op != null && op.type == 0) {
                openCardScreen(true)
            } else {
                openConfirmScreen(true)
            }
            return
        }
        if (pinpadHostFragment != null && pinpadHostFragment!!.isVisible) {
            // The host fragment handles Back on its own, and nothing else runs.
            pinpadHostFragment?.handleDoubleBack()
            return
        }
        if (minMaxFragment != null && minMaxFragment!!.isVisible) {
            // When the auth path runs, Back handling ends there and the min/max routing below is
            // skipped.
            if (FeatureFlags.isCardPurchaseType2() && (FeatureFlags.isCardPurchaseType0() || FeatureFlags.isCardPurchaseType1())) {
                // Only a pendingColor of 0 falls through to the min/max routing below.
                val pendingColor = sharedCardInfoViewModel.pendingColor
                if (pendingColor == null || pendingColor != 0) {
                    handleBackWithAuth(true)
                    // дальше общая обработка не выполняется
                    return
                }
            }

            // Type 0 with min 100 and max 500 shows the loader; with min and max both 300 it opens
            // the card screen. With no selected operation, both safe-call reads are null and
            // therefore equal, so the confirm screen opens.
            val selectedOp = sharedCardInfoViewModel.selectedOperation
            if (selectedOp != null && selectedOp.type == 0) {
                if (selectedOp.min != selectedOp.max) {
                    showLoadingScreen(true)
                } else {
                    openCardScreen(true)
                }
            } else {
                if (selectedOp?.min != selectedOp?.max) {
                    showLoadingScreen(true)
                } else {
                    openConfirmScreen(true)
                }
            }
            return
        }
        if (amountInputFragment != null && amountInputFragment!!.isVisible) {
            // Same routing as the min/max branch, without the auth check.
            val selectedOp2 = sharedCardInfoViewModel.selectedOperation
            if (selectedOp2 != null && selectedOp2.type == 0) {
                if (selectedOp2.min != selectedOp2.max) {
                    showLoadingScreen(true)
                } else {
                    openCardScreen(true)
                }
            } else {
                if (selectedOp2?.min != selectedOp2?.max) {
                    showLoadingScreen(true)
                } else {
                    openConfirmScreen(true)
                }
            }
            return
        }
        if ((infoFragment != null && infoFragment!!.isVisible) ||
            (cancelFragment != null && cancelFragment!!.isVisible)
        ) {
            // cancelFragment may be null when only the info screen is visible, hence the safe
            // call.
            cancelFragment?.cancelTimer()
            startFlow(showInternal = false, backStack = false)
            return
        }
        if ((pinFragment != null && pinFragment!!.isVisible) ||
            (confirmFragment != null && confirmFragment!!.isVisible)
        ) {
            // Returns to the card screen without the confirm flag.
            openCardScreen(false)
            return
        }
        if (lockFragment != null && lockFragment!!.isVisible) {
            // A keypad that is null or not hidden leads to the PIN screen.
            if (keypadFragment != null && keypadFragment!!.isHidden) {
                // keypad скрыт - возвращаемся на экран карты
                openCardScreen(true)
            } else {
                // иначе - возвращаемся на PIN
                openPinScreen(true)
            }
            return
        }
        // If the WebView can go back, it navigates back and Back handling ends there. Otherwise
        // a second press within 3000 ms leaves the web screen.
        if (webFragment != null && webFragment!!.isVisible) {
            val web = webFragment
            val webView = web?.webView
            // The WebView's own history is used up first, one page per press.
            if (web != null && webView != null && webView.canGoBack()) {
                try { webFragment?.webView?.goBack() } catch (ignored: Exception) {}
                return
            } else {
                // Не можем вернуться назад в WebView
                if (webExitPending) {
                    webExitPending = false
                    hideKeyboardOrDismiss()
                    startFlow(showInternal = false, backStack = false)
                    return
                }
                webExitPending = true
                val message = getString(R.string.press_back_again_to_leave_payment)
                showMessage(0, message)
                // Clears the web exit flag 3000 ms after the first press.
                Handler(Looper.getMainLooper()).postDelayed({ webExitPending = false }, 3000)
                return
            }
            // обе ветки выше завершают обработку
        }

        // Counts only when the loader's loadedState is exactly true. A null or false value falls
        // through to the exit logic.
        if (loadingFragment != null && loadingFragment!!.isVisible &&
            loadingFragment?.virtualCardViewModel?.loadedState?.value == true
        ) {
            startFlow(logout = true)
            return
        }

        if (exitPending) {
            Logger2.log(AppUtils.logger, "BACK", "2")
            exitPending = false
            AppState.pendingState = null
            // Finishes this activity and the activities below it in the same task.
            finishAffinity()
            return
        }

        Logger2.log(AppUtils.logger, "BACK", "1")

        // The first press on the root screen only arms the exit and shows a hint.
        exitPending = true
        showMessage(
            0,
            getString(R.string.press_back_again_to_exit)
        )
        Handler(Looper.getMainLooper()).postDelayed({ exitPending = false }, 3000)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is returned unchanged, even when home is routed to onBackPressed.
        val res = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return res
    }

    override fun onPause() {
        super.onPause()
        try {
            if (!App.mapEnabled) {
                // Polling is paused only when the map is disabled. onResume clears paused
                // unconditionally.
                serverConnectViewModel.paused = true
            }
        } catch (_: Exception) {
        }
        try {
            // Leaving the screen cancels a pending double-Back exit and its hint.
            if (exitPending) {
                exitPending = false
                snackbar?.dismiss()
            }
        } catch (_: Exception) {
        }
        // HCE: Отключаем NFC когда Activity теряет фокус
        try {
            if (AppUtils.isHceEnabled()) {
                val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
                if (nfcAdapter != null) {
                    CardEmulation.getInstance(nfcAdapter).unsetPreferredService(this)
                }
            }
        } catch (_: Exception) {
            // Игнорируем ошибку
        }
    }

    override fun onResume() {
        super.onResume()
        // -1 marks the activity as running; onStop records the stop time.
        App.lastStopTime = -1L
        AppHelper.setCurrentActivity(this)

        try {
            // Cards are refreshed only while the card view model reports busy.
            if (virtualCardViewModel.busy) {
                virtualCardViewModel.refreshCards(true)
            }
        } catch (_: Exception) {
        }
        try {
            serverConnectViewModel.paused = false
        } catch (_: Exception) {
        }
        try {
            if (!unusedFlag && supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(homeButtonEnabled)
            }
        } catch (_: Exception) {
        }

        try {
            // A visible snackbar is dismissed on return unless its duration is -2.
            if (snackbar != null) {
                val snackbarView = snackbar?.content
                if (snackbarView != null && snackbarView.isVisible) {
                    if (snackbar?.duration != -2) {
                        snackbar?.dismiss()
                    }
                }
            }


            if (exitPending) {
                exitPending = false
                snackbar?.dismiss()
            }
        } catch (_: Exception) {
        }

        // HCE: Включаем NFC когда Activity получает фокус
        try {
            if (AppUtils.isHceEnabled()) {
                val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
                if (nfcAdapter != null) {
                    val cardEmulation = CardEmulation.getInstance(nfcAdapter)
                    cardEmulation.setPreferredService(
                        this,
                        ComponentName(this, HCEService::class.java)
                    )
                }
            }
        } catch (_: Exception) {
            // Игнорируем ошибку
        }
    }

    override fun onStop() {
        super.onStop()
        // Records when the activity stopped. onResume resets the value to -1.
        App.lastStopTime = System.currentTimeMillis()
    }

    // ─────────── members used by the flow helpers in app.main ───────────

    /** Toolbar modes passed to applyMode: the plain toolbar and the colored one over the blue header. */
    val modeSecondary: Int get() = MODE_SECONDARY
    val modePrimary: Int get() = MODE_PRIMARY

    /** Set while one of the loaders covers the screen. */
    var toolbarHidden = false

    /** Set once the card screen has been put in place by the flow. */
    private var cardScreenShown = false

    /**
     * Looked up lazily on first access, which must come after setContentView. isCardLocked reads
     * both views.
     */
    val loadView: View by lazy { findViewById<View>(R.id.loadView) }
    val loadViewBlue: View by lazy { findViewById<View>(R.id.loadViewBlue) }

    /** The pay error screen is the info screen of this flow. */
    val payErrorFragment: InfoFragment? get() = infoFragment

    /**
     * Renamed on the JVM because the setter of the homeButtonEnabled property already has the
     * signature setHomeButtonEnabled(Boolean).
     */
    @JvmName("changeHomeButtonEnabled")
    fun setHomeButtonEnabled(enabled: Boolean) = setHomeAsUpEnabled(enabled)

    fun showTitle(title: String?, subtitle: String?, centered: Boolean) = setToolbarTitles(title, subtitle, centered)

    fun setFragmentShown(shown: Boolean) {
        cardScreenShown = shown
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            // Showing the loader goes through LoadViewToggleCoroutine with false. Hiding it goes
            // through hideLoading.
            lifecycleScope.launch { app.main.LoadViewToggleCoroutine(this@FastPayActivity, false).run() }
        } else {
            hideLoading()
        }
    }

    /** Takes the loader off the card screen once a flow screen is ready or failed. */
    fun resetVirtualCard() = hideLoading()

    /** The toolbar back arrow of the card screens, under the names they use. */
    fun setBackVisible(visible: Boolean) = setHomeAsUpEnabled(visible)
    /**
     * Both names only toggle the home-as-up arrow, as setBackVisible does.
     */
    fun setBackEnabled(enabled: Boolean) = setHomeAsUpEnabled(enabled)
    fun hideKeypad() = hideKeyboardOrDismiss()

    /** Goes on from the card screen to the card flow. */
    fun openNextScreen(backStack: Boolean) = showMainFlow(backStack)

    /**
     * The duration is passed through to showSnackbar. Every call in this activity passes 0.
     */
    fun showMessage(duration: Int, text: String) = showSnackbar(duration, text)

    /** Error code 2: the session is not authorized; the common snackbar offers to sign in again. */
    fun handleUnauthorized() = showBaseSnackbar()

    /** Toolbar title and subtitle of the current screen; the divider has no view on this host. */
    fun updateToolbar(_appTitle: String?, _subTitle: String?, _visibleDivider: Boolean) =
        setToolbarTitles(_appTitle, _subTitle, false)

    /** The full-screen loader over the current screen. */
    fun showProgress(root: Boolean) = showLoadingScreen(root)

    fun hideProgress() = hideLoading()

    /** The card screen's refresh after a payment page: the loader covers the screen until the card reloads. */
    fun refreshCardData(root: Boolean) = showLoadingScreen(root)

    /** The card balance screen's refresh, as on the main card screen. */
    fun refreshViews() = refreshCardData(false)

    /** Hides or shows the current action bar (plain or coloured toolbar). */
    @JvmName("changeToolbarHidden")
    fun setToolbarHidden(hidden: Boolean) {
        // Does nothing when no action bar is installed.
        val bar = supportActionBar ?: return
        if (hidden) bar.hide() else bar.show()
    }

    /** True while a load view covers the screen; the balance screen's actions wait for it. */
    val isCardLocked: Boolean
        get() = loadView.visibility == View.VISIBLE || loadViewBlue.visibility == View.VISIBLE

    /**
     * Hides the keyboard for the focused window, if there is one. dismissSnackbar sits outside the
     * try block, so it runs even when hiding the keyboard fails.
     */
    fun hideKeyboardOrDismiss() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        } catch (_: Exception) {
        }
        dismissSnackbar()
    }

    /** The theme of the bottom sheets the card screens open (as NewMainActivity.getSheetTheme). */
    val modeIndex: Int get() = R.style.AppTheme_BottomSheethDialogTheme

    companion object {
        const val INITIAL_STATE = 0

        /** startFlow with its arguments spelled out; the trailing default-argument mask is ignored. */
        @JvmStatic
        fun startFlow(activity: FastPayActivity, showInternal: Boolean, backStack: Boolean, logout: Boolean, mask: Int) {
            // restart is always false through this entry, because only three of the flow arguments
            // are forwarded.
            activity.startFlow(showInternal = showInternal, backStack = backStack, logout = logout)
        }
    }

}
