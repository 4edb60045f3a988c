/*
 * Runs the splash screen that gates startup. It first checks for an in-app update through Play
 * Core or RuStore, then either routes at once or decides from saved settings whether to show the
 * flexible update flow. After the update check, refreshSplashState and routeNextScreen pick one of
 * three paths: a push token request, offline loading through loadAllScreens, or handleError.
 * handleReadyState then checks the shared view model loading flags, and either launches after a
 * delay or shows a retry bar. The fields updateFallbackDone, loadState, firstLaunch and
 * observersReady carry the state between these steps, and one shared NotificationBar instance
 * serves as the activity's snackbar.
 */
package app.main

import app.api.ApiException
import app.core.AppHelper
import app.settings.ActivitySetup
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import fragment.FragmentUtils
import app.analytics2.SecureSettings
import app.ui.InjectableFragment
import app.ui.TaskDispatcher
import app.ui.ValueObserver2
import notification.NotificationBar
import app.sync.CardWorkNames

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManagerFactory

import ru.cyvezo.transport.App
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.LocationViewModel
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SplashFragmentViewModel
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.ProfileViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper
import ru.rustore.sdk.pushclient.RuStorePushClient

class SplashFragment : InjectableFragment(7) {



    /**
     * The Play Core manager is assigned only in startUpdateCheck. Paths that use it before then
     * throw, and each of those throws is caught.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Created and registered in handleUpdateInfo just before the flexible flow starts. It is
     * unregistered by onUpdateFlowResult for any result other than -1, or in the failure path.
     */
    lateinit var appUpdateListener: InstallStateListener
    lateinit var appUpdateManagerRustore: RuStoreAppUpdateManager
    /**
     * Replaced by a new listener on each initRustoreUpdate call, after an attempt to unregister
     * the previous one.
     */
    lateinit var appUpdateListenerRustore: InstallStateListener
    lateinit var dotsFront: View
    lateinit var dotsBack: View
    lateinit var subtitle: TextView
    var viewModelsLoaded = false
    /**
     * Each activityViewModels delegate shares its instance with the host activity, so loads
     * started here persist beyond this fragment. splashViewModel alone is scoped to the fragment.
     */
    val splashViewModel by viewModels<SplashFragmentViewModel>()
    val regionMapViewModel by activityViewModels<RegionMapViewModel>()
    val faqViewModel by activityViewModels<FaqViewModel>()
    val newsViewModel by activityViewModels<NewsViewModel>()
    val infoViewModel by activityViewModels<InfoViewModel>()
    val profileViewModel by activityViewModels<ProfileViewModel>()
    val bannersViewModel by activityViewModels<BannersViewModel>()
    val servicesViewModel by activityViewModels<ServicesViewModel>()
    val locationViewModel by activityViewModels<LocationViewModel>()
    val virtualCardViewModel by activityViewModels<VirtualCardViewModel>()
    /**
     * Cleared by launchAfterDelay, so handleReadyState launches at most once. While it is true, a
     * finished load with no indefinite snackbar either launches or shows the retry bar.
     */
    var firstLaunch = true
    val stateOpenMain = 1
    /**
     * Holds either 0 or stateOpenMain. handleError sets stateOpenMain for code -2 while location
     * is enabled, and onResume then opens the main activity.
     */
    var loadState = 0
    /**
     * Set from the Play update info. saveUpdatePrefs persists it only when it is positive.
     */
    var availableVersionCode = 0
    /**
     * Whole days since the last saved prompt. A value of -1 stands for under one day, and 0 forces
     * the prompt, as computed in handleUpdateInfo.
     */
    var daysSinceUpdate: Long = 0
    /**
     * onStart checks these in order. It requests the whole array at once as soon as one permission
     * is missing and its request condition holds.
     */
    val requiredPermissions = arrayOf(
        "android.permission.INTERNET", "android.permission.CAMERA",
        "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_NOTIFICATION_POLICY", "android.permission.FOREGROUND_SERVICE",
        "android.permission.POST_NOTIFICATIONS"
    )
    /**
     * A prompt for the same version is skipped while 1 to 6 whole days have passed since the saved
     * update-time.
     */
    val updateDaysThreshold = 7
    /**
     * False while loadAllScreens issues its load calls, so handleReadyState ignores readiness
     * checks made before every load has started.
     */
    var observersReady = false
    /**
     * Set once the update check has handed over to routing. onStart and onRequestPermissionsResult
     * route only after that, and the skip and failure paths use it to route at most once.
     */
    var updateFallbackDone = false

    companion object {
        /**
         * Request code passed to startUpdateFlowForResult, and exposed to Java callers through
         * getInAppUpdateCode.
         */
        private const val IN_APP_UPDATE_CODE = 376981

        @JvmStatic
        fun getInAppUpdateCode(): Int {
            return IN_APP_UPDATE_CODE
        }

        /**
         * Without an available update, shows the dots and routes at once. With one, it reads the
         * saved settings keys update-time and update-version to decide between skipping the prompt
         * and starting the flexible flow. Any failure while deciding or starting falls back to
         * routing, at most once.
         */
        @JvmStatic
        fun handleUpdateInfo(fragment: SplashFragment, appUpdateInfo: AppUpdateInfo) {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    fragment.availableVersionCode = appUpdateInfo.availableVersionCode()
                    val currentTimeMillis = System.currentTimeMillis()
                    // Stays -1 when the saved time is not in the past, for example after the
                    // device clock was moved back.
                    var daysElapsed = -1L
                    // A missing update-time reads as 0, so the elapsed time equals the whole epoch
                    // time. The day count then lies far above the threshold, which lets the first
                    // prompt through.
                    val elapsedMillis = currentTimeMillis - AppHelper.getAppContext()
                        .getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("update-time", 0L)
                    if (elapsedMillis > 0) {
                        daysElapsed = TimeUnit.MILLISECONDS.toDays(elapsedMillis)
                    }
                    fragment.daysSinceUpdate = daysElapsed
                    // Less than one whole day also maps to -1, which keeps 0 free to mean a new
                    // version.
                    if (fragment.daysSinceUpdate == 0L) {
                        fragment.daysSinceUpdate = -1L
                    }
                    // The default is the available code itself, so a missing update-version counts
                    // as the same version. Example: saved 41 and available 42 give 0, and the
                    // prompt shows even one hour after the previous one.
                    if (fragment.availableVersionCode != AppHelper.getAppContext()
                            .getSharedPreferences("settings", Context.MODE_PRIVATE)
                            .getInt("update-version", fragment.availableVersionCode)
                    ) {
                        fragment.daysSinceUpdate = 0L
                    }
                    // Example: same version with the saved time 3 days ago gives 3, below 7, so
                    // the prompt is skipped. 9 days ago gives 9 and the flow starts. Same day
                    // gives -1 and also skips.
                    if (fragment.daysSinceUpdate != 0L && fragment.daysSinceUpdate < fragment.updateDaysThreshold) {
                        // Skip update check
                        if (!fragment.updateFallbackDone) {
                            fragment.updateFallbackDone = true
                            fragment.refreshSplashState()
                            fragment.routeNextScreen()
                        }
                        return
                    }

                    // The listener receives a main-looper Handler and is registered before the
                    // flow starts, so it exists for the whole flexible flow.
                    val handler = Handler(Looper.getMainLooper())
                    fragment.appUpdateListener = InstallStateListener(handler, fragment)
                    fragment.appUpdateManager.registerListener(fragment.appUpdateListener)
                    fragment.appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        fragment.requireActivity(),
                        IN_APP_UPDATE_CODE
                    )
                } catch (e: Exception) {
                    // The listener may not be assigned yet. That failure is ignored so the
                    // fallback routing below still runs.
                    try {
                        fragment.appUpdateManager.unregisterListener(fragment.appUpdateListener)
                    } catch (_: Exception) {
                    }
                    if (!fragment.updateFallbackDone) {
                        fragment.updateFallbackDone = true
                        fragment.refreshSplashState()
                        fragment.routeNextScreen()
                    }
                }
                return
            }

            // No update available, proceed to the main flow
            fragment.dotsFront.visibility = View.VISIBLE
            fragment.dotsBack.visibility = View.VISIBLE
            fragment.updateFallbackDone = true
            fragment.refreshSplashState()
            fragment.routeNextScreen()
        }
    }

    /**
     * Inflates the splash layout and adjusts the branding for a region group. It subscribes
     * StateObserver instances to the loading flags, each tied to viewLifecycleOwner, so the
     * observers are removed when the view is destroyed.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        requireContext()
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        dotsFront = view.findViewById(R.id.dots_front)
        dotsBack = view.findViewById(R.id.dots_back)
        subtitle = view.findViewById(R.id.subtitle)
        view.rootView
        // The alternate layout applies only for a nonzero region group whose pending card type is
        // not in BuildConfig.CARD_TYPE_CODES. The icon guideline then moves to 0.35 of its parent.
        if (SecureSettings.getRegionGroup() != 0 && !BuildConfig.CARD_TYPE_CODES.contains(AppState.pendingCardType)) {
            // Hide the icon and show the alternate motto
            view.findViewById<ImageView>(R.id.iconV).visibility = View.GONE
            view.findViewById<TextView>(R.id.motto_text).setText(R.string.motto_secure_vk)
            view.findViewById<Guideline>(R.id.guideline_icon).setGuidelinePercent(0.35f)
        }
        try {
            regionMapViewModel.mapsLoaded.observe(
                viewLifecycleOwner,
                StateObserver(this, 11)
            )
            splashViewModel.featureFlagLiveData.observe(
                viewLifecycleOwner,
                StateObserver(this, 0)
            )
            profileViewModel.avatar.observe(
                viewLifecycleOwner,
                StateObserver(this, 1)
            )
            splashViewModel.startupState.observe(
                viewLifecycleOwner,
                StateObserver(this, 2)
            )
            newsViewModel.isLoading.observe(
                viewLifecycleOwner,
                StateObserver(this, 3)
            )
            faqViewModel.isLoading.observe(
                viewLifecycleOwner,
                StateObserver(this, 4)
            )
            profileViewModel.isVerified.observe(
                viewLifecycleOwner,
                StateObserver(this, 5)
            )
            infoViewModel.isLoading.observe(
                viewLifecycleOwner,
                StateObserver(this, 6)
            )
            bannersViewModel.loading.observe(
                viewLifecycleOwner,
                StateObserver(this, 7)
            )
            servicesViewModel.isLoading.observe(
                viewLifecycleOwner,
                StateObserver(this, 8)
            )
            // The map image is observed only when location is disabled.
            if (!AppState.isLocationEnabled()) {
                regionMapViewModel.mapImage.observe(
                    viewLifecycleOwner,
                    StateObserver(this, 12)
                )
            }
            splashViewModel.isEnabledLiveData.observe(
                viewLifecycleOwner,
                StateObserver(this, 13)
            )
        } catch (e: NoClassDefFoundError) {
            handleError(ApiException(-1))
        } catch (e: Exception) {
            handleError(ApiException(-1))
        }
        return view
    }

    /**
     * Re-queries update info on every resume, through RuStore when Play services are missing and
     * through Play otherwise. Failures, including an unassigned lateinit manager, are swallowed so
     * the rest of resume still runs.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (AppHelper.isPlayServicesMissing()) {
                appUpdateManagerRustore.getAppUpdateInfo()
                    .b(AppUpdateCallback(this, 9), null)
            } else {
                appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(
                        TaskDispatcher(
                            AppUpdateHandler(
                                this,
                                1
                            ), 23
                        )
                    )
            }
        } catch (_: Exception) {
        }
        paused = false
        try {
            ActivitySetup.setSecondaryKey(requireActivity())
        } catch (_: Exception) {
        }
        // Completes a deferred open that handleError requested for code -2 while location was
        // enabled.
        if (loadState == stateOpenMain) {
            try {
                openMainActivity()
            } catch (_: Exception) {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * Watches the unique background card check work through WorkManager. A fresh BooleanRef is
     * made for each view, so any flag kept in it starts false whenever the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ref = kotlin.jvm.internal.Ref.BooleanRef()
        androidx.work.WorkManager.getInstance(AppHelper.getAppContext())
            .getWorkInfosForUniqueWorkLiveData(CardWorkNames.backgroundCardsCheckName())
            .observe(
                viewLifecycleOwner,
                ValueObserver2(
                    3,
                    ref,
                    this
                )
            )
    }

    var paused: Boolean = false

    /**
     * Hides the dots while the check runs. Success goes through TaskDispatcher to
     * AppUpdateHandler, and failure goes to AppUpdateCallback.
     */
    fun startUpdateCheck() {
        dotsFront.visibility = View.INVISIBLE
        dotsBack.visibility = View.INVISIBLE
        appUpdateManager = AppUpdateManagerFactory.create(AppHelper.getAppContext())
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
            TaskDispatcher(
                AppUpdateHandler(
                    this,
                    0
                ), 22
            )
        ).addOnFailureListener(AppUpdateCallback(this, 1))
    }

    /**
     * Rebuilds the RuStore manager on each call. On the first call, the unregister throws because
     * the listener is unassigned, and that throw is ignored. Any other failure is logged and
     * routes once through the updateFallbackDone guard.
     */
    fun initRustoreUpdate() {
        try {
            dotsFront.visibility = View.INVISIBLE
            dotsBack.visibility = View.INVISIBLE
            val context = AppHelper.getAppContext()
            val packageName = context.packageName
            appUpdateManagerRustore = RuStoreAppUpdateManagerFactory.create(context)
            try {
                appUpdateManagerRustore.unregisterListener(appUpdateListenerRustore)
            } catch (_: Exception) {
            }
            val handler = Handler(Looper.getMainLooper())
            appUpdateListenerRustore = InstallStateListener(handler, this)
            val task = appUpdateManagerRustore.getAppUpdateInfo()
            task.b(AppUpdateCallback(this, 2), null)
            task.b(null, AppUpdateCallback(this, 4))
        } catch (exception: Exception) {
            FragmentUtils.log(AppUtils.getTag(), "UPDATE APP", "EXCEPTION " + exception.message)
            if (!updateFallbackDone) {
                updateFallbackDone = true
                refreshSplashState()
                routeNextScreen()
            }
        }
    }

    /**
     * Starts location updates when enabled, then acts only when isEnabledLiveData holds false. A
     * null or true value leaves routing to a later call.
     */
    fun routeNextScreen() {
        try {
            if (AppState.isLocationEnabled()) {
                locationViewModel.startLocationUpdates()
            }
        } catch (_: Exception) {
        }
        try {
            if (splashViewModel.isEnabledLiveData.value == false) {
                if (AppUtils.isOfflineMode()) {
                    // Request the push token from RuStore or Firebase
                    if (AppHelper.isPlayServicesMissing()) {
                        val task = RuStorePushClient.getToken()
                        task.b(AppUpdateCallback(this, 0), null)
                        task.b(null, AppUpdateCallback(this, 3))
                    } else {
                        FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(
                                AppUpdateCallback(
                                    this,
                                    8
                                )
                            )
                    }
                } else {
                    loadState = 0
                    // Example: location disabled with an account present leads to
                    // enterOfflineMode. Location disabled with no account and no key reset gives
                    // code -2, which in that case only hides the dots.
                    if (AppState.isLocationEnabled() || (!SecureSettings.hasAccount() && !SecureSettings.needsKeyReset())
                    ) {
                        handleError(ApiException(-2))
                    } else {
                        enterOfflineMode()
                    }
                }
            }
        } catch (_: Exception) {
            // A failure while reporting is swallowed too, so routing never throws to its lifecycle
            // caller.
            try {
                handleError(ApiException(-1))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * viewLifecycleOwner throws when no view exists, and that throw is caught here.
     */
    fun observeStatus() {
        try {
            splashViewModel.needsSetupLiveData.observe(
                viewLifecycleOwner,
                FragmentLiveDataObserver(this, viewLifecycleOwner, 0)
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Marks the app offline with startup not completed. That flag lets loadAllScreens run its
     * loads when isEnabledLiveData is false, and makes handleReadyState show the retry bar instead
     * of launching.
     */
    fun enterOfflineMode() {
        FragmentUtils.log(AppUtils.getTag(), "SPLASH_PROBLEM", "OFFLINE MODE")
        lifecycleScope.launch { showDotsVisibleFrontBack(this@SplashFragment) }
        App.isInOfflineMode = true
        App.isStartupCompleted = false
        loadAllScreens()
    }

    /**
     * Sets isStartupCompleted before loadStartupData, so a later handleReadyState with all loads
     * finished goes to launchAfterDelay. Any failure reports code -2.
     */
    fun startLoading() {
        try {
            loadState = 0
            lifecycleScope.launch { showDotsVisibleAlt(this@SplashFragment) }
            try {
                if ((activity as BaseActivity).snackbar != null) {
                    (activity as BaseActivity).snackbar!!.dismiss()
                }
            } catch (_: Exception) {
            }
            App.isStartupCompleted = true
            splashViewModel.loadStartupData()
        } catch (_: Exception) {
            handleError(ApiException(-2))
        }
    }

    /**
     * Resets state in a coroutine, then chooses a message. If isOfflineMode is false, the code is
     * ignored: the no-network snackbar shows and a PollingTask thread starts. Otherwise, an error
     * that is not an ApiException maps to 1 and falls through to the unknown-error message.
     */
    fun handleError(throwable: Exception) {
        lifecycleScope.launch(block = ResetStateCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        if (!AppUtils.isOfflineMode()) {
            (activity as BaseActivity).showSnackbar(
                -2,
                this.getString(R.string.error_no_network)
            )
            paused = false
            Thread(PollingTask(this, 0)).start()
            return
        }
        val errorCode = when (throwable) {
            is ApiException -> throwable.code
            else -> 1
        }
        // Codes 3, 4 and 5 all turn off biometric security and open the main activity.
        if (errorCode == 2) {
            (activity as BaseActivity).showBaseSnackbar()
        } else if (errorCode == 3) {
            SecureSettings.setBiometricSecure(false)
            openMainActivity()
        } else if (errorCode == 4) {
            SecureSettings.setBiometricSecure(false)
            openMainActivity()
        } else if (errorCode == 5) {
            SecureSettings.setBiometricSecure(false)
            openMainActivity()
        } else if (errorCode == 7) {
            (activity as BaseActivity).showSnackbar(
                0,
                this.getString(R.string.error_disabled)
            )
        } else if (errorCode == 8) {
            // Code 8 clears both stored push tokens before reporting that push services are
            // unavailable.
            AppUtils.setPushToken(null)
            AppUtils.setPendingToken(null)
            (activity as BaseActivity).showSnackbar(
                0,
                this.getString(R.string.error_push_services)
            )
        } else if (errorCode in 100..199) {
            // Codes 100 to 199 carry a lock length in minutes, equal to the code minus 100.
            // Example: code 115 shows the current time plus 15 minutes, in "dd.MM.yyyy HH:mm"
            // format with the default locale.
            val formatString = this.getString(R.string.lock_screen_message)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, errorCode - 100)
            val formattedTime =
                SimpleDateFormat("dd.MM.yyyy HH:mm").format(calendar.time)
            showMessage(String.format(formatString, *arrayOf(formattedTime)))
        } else if (errorCode == 500) {
            showMessage(this.getString(R.string.login_error_support))
        } else if (errorCode == 503) {
            showMessage(this.getString(R.string.login_error_service_unavailable))
        } else if (errorCode == -2) {
            val noInternetMessage = this.getString(R.string.login_error_no_internet)
            // With location enabled, the open is deferred: loadState becomes stateOpenMain and the
            // next onResume opens the main activity.
            if (AppState.isLocationEnabled()) {
                loadState = stateOpenMain
                showMessage(noInternetMessage)
            } else {
                lifecycleScope.launch { hideDots(this@SplashFragment) }
            }
        } else {
            showMessage(this.getString(R.string.error_unknown))
        }
    }

    /**
     * Replaces any current snackbar with the shared NotificationBar instance, installed as the
     * activity's snackbar. It has a retry button handled by ClickHandler(this, 0) and duration -2,
     * which handleReadyState treats as an active message while the bar's content is visible.
     */
    fun showMessage(message: String) {
        try {
            (activity as BaseActivity).snackbar?.dismiss()
        } catch (_: Exception) {
        }
        val baseActivity = activity as BaseActivity
        val fragmentManager = this.parentFragmentManager
        NotificationBar.clear()
        NotificationBar.fragmentManager = fragmentManager
        if (NotificationBar.instance == null) {
            NotificationBar.instance = NotificationBar()
        }
        baseActivity.snackbar = NotificationBar.instance!!
        if ((activity as BaseActivity).snackbar != null) {
            val retryLabel = this.getString(R.string.button_retry)
            NotificationBar.listener = ClickHandler(this, 0)
            NotificationBar.buttonText = retryLabel
        }
        (activity as BaseActivity).snackbar?.duration = -2
        if ((activity as BaseActivity).snackbar != null) {
            NotificationBar.message = message
        }
        (activity as BaseActivity).snackbar?.show()
        lifecycleScope.launch { hideDotsAlt(this@SplashFragment) }
    }

    /**
     * Scans the permissions in order. At the first one not granted, either all are requested and
     * the method returns, leaving routing to onRequestPermissionsResult, or the scan stops and
     * routing goes on.
     */
    override fun onStart() {
        super.onStart()
        for (permission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(
                    AppHelper.getAppContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Only ask for permissions while the app is not yet enabled
                if (AppState.isLocationEnabled() && (!SecureSettings.isPinSecure() || !SecureSettings.isCtrlMagicEmpty())) {
                    ActivityCompat.requestPermissions(requireActivity(), requiredPermissions, 0)
                    return
                }
                break
            }
        }
        // Routing waits for the update check. Before updateFallbackDone is set, the update paths
        // route on their own.
        if (updateFallbackDone) {
            routeNextScreen()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Routes only after the update check has finished. A runtime class missing during
            // routing reports code -1.
            if (updateFallbackDone) {
                routeNextScreen()
            }
        } catch (_: NoClassDefFoundError) {
            handleError(ApiException(-1))
        }
    }

    /**
     * isEnabledLiveData becomes true only when PIN security is on and the magic value is empty,
     * which makes routeNextScreen and loadAllScreens do nothing. LiveData.setValue must run on the
     * main thread.
     */
    fun refreshSplashState() {
        splashViewModel.checkAppMigration()
        val isEnabledLiveData = splashViewModel.isEnabledLiveData
        isEnabledLiveData.setValue(SecureSettings.isPinSecure() && SecureSettings.isCtrlMagicEmpty())
        try {
            val sp = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
            val editor = sp.edit()
            // commit writes synchronously, so the removal is on disk before routing continues.
            editor.remove("mifare")
            editor.commit()
        } catch (_: Exception) {
        }

        try {
            App.isCardOperationInProgress = true
        } catch (_: Exception) {
        }
        // When isOfflineMode is false, routing starts here. The update-path callers then call
        // routeNextScreen again right after.
        if (!AppUtils.isOfflineMode()) {
            routeNextScreen()
        }
    }

    /**
     * Runs the loads only when isEnabledLiveData is false and at least one of these holds:
     * isReadyLiveData false, startup not completed, or feature flag false. A null value never
     * equals false. Example: isReady true, startup completed and flag true means nothing loads.
     */
    fun loadAllScreens() {
        if (splashViewModel.isEnabledLiveData.value == false && (splashViewModel.isReadyLiveData.value == false || !App.isStartupCompleted || splashViewModel.featureFlagLiveData.value == false)) {
            observersReady = false
            regionMapViewModel.loadMaps()
            profileViewModel.loadProfile()
            faqViewModel.loadFaq()
            newsViewModel.loadNews()
            infoViewModel.loadInfo()
            bannersViewModel.loadBanners()
            servicesViewModel.loadServices()
            observersReady = true
            regionMapViewModel.subtitleLive.observe(
                viewLifecycleOwner,
                StateObserver(this, 9)
            )
            VirtualCardShortcutHelper.checkShortcuts()
            // Card renewal and shortcuts also need canUseCardMode2. The cast requires
            // NewMainActivity as the host on this path.
            if (SecureSettings.needsKeyReset()) {
                if (FeatureFlags.canUseCardMode2()) {
                    virtualCardViewModel.requestCardRenewal()
                    virtualCardViewModel.createCardShortcuts()
                    val activity = requireActivity() as NewMainActivity
                    activity.toolbarHomeProfileIcon()
                }
            }
        }
    }

    /**
     * Each flag counts as finished unless it holds true, so null counts as finished. Example: news
     * still loading (true) returns without action. All false or null moves on to the snackbar
     * check.
     */
    fun handleReadyState() {
        if (observersReady) {
            val allLoaded =
                regionMapViewModel.subtitleLive.value != true && faqViewModel.isLoading.value != true && bannersViewModel.loading.value != true && servicesViewModel.isLoading.value != true && newsViewModel.isLoading.value != true && infoViewModel.isLoading.value != true && profileViewModel.isVerified.value != true
            if (allLoaded) {
                val snackbar = (activity as BaseActivity).snackbar
                var snackbarActive = false
                if (snackbar != null) {
                    val content = snackbar.content as NotificationBar.Content?
                    if (content != null && content.isVisible) {
                        val current = (activity as BaseActivity).snackbar
                        // A visible bar with duration -2, such as a retry message from
                        // showMessage, blocks launching.
                        snackbarActive = current != null && current.duration == -2
                    }
                }
                // A blocked check, or any check after the launch, falls through to the log below.
                if (!snackbarActive && firstLaunch) {
                    // startLoading sets this flag and enterOfflineMode clears it, so after
                    // enterOfflineMode this path shows the retry bar.
                    if (App.isStartupCompleted) {
                        launchAfterDelay()
                        return
                    }
                    val baseActivity = activity as BaseActivity
                    val fragmentManager = this.parentFragmentManager
                    NotificationBar.clear()
                    NotificationBar.fragmentManager = fragmentManager
                    if (NotificationBar.instance == null) {
                        NotificationBar.instance = NotificationBar()
                    }
                    baseActivity.snackbar = NotificationBar.instance!!
                    if ((activity as BaseActivity).snackbar != null) {
                        val retryLabel = this.getString(R.string.button_try_again)
                        NotificationBar.listener = ClickHandler(this, 1)
                        NotificationBar.buttonText = retryLabel
                    }
                    (activity as BaseActivity).snackbar?.duration = -2
                    if ((activity as BaseActivity).snackbar != null) {
                        // loadState stateOpenMain, set by handleError for code -2, picks the
                        // no-internet text. Otherwise the connection-lost text is used.
                        NotificationBar.message = if (loadState == stateOpenMain) {
                            this.getString(R.string.login_error_no_internet)
                        } else {
                            this.getString(R.string.error_connection_lost)
                        }
                    }
                    (activity as BaseActivity).snackbar?.show()
                    lifecycleScope.launch { HideDotsAction(this@SplashFragment).invoke() }
                    // Polling starts only when no deferred open is pending.
                    if (loadState == 0) {
                        paused = false
                        Thread(PollingTask(this, 1)).start()
                    }
                    return
                }
                FragmentUtils.log(AppUtils.getTag(), "SPLASH", "PREPARE COMPLETE BUT SNACKBAR")
            }
        }
    }

    /**
     * Clears firstLaunch before scheduling, so a second readiness check cannot schedule again.
     * PollingTask(this, 3) runs on the main looper after 3000 ms.
     */
    fun launchAfterDelay() {
        try {
            AppHelper.updateCardWidgets()
        } catch (_: Exception) {
        }
        lifecycleScope.launch { DotsVisibilityUpdater(this@SplashFragment).invoke() }
        firstLaunch = false
        Handler(Looper.getMainLooper()).postDelayed(PollingTask(this, 3), 3000L)
    }

    /**
     * Writes the keys that handleUpdateInfo reads: the version only when positive, the time
     * always. Example: after saving, the same version is not prompted again until 7 whole days
     * have passed.
     */
    fun saveUpdatePrefs() {
        try {
            if (availableVersionCode > 0) {
                val prefs: SharedPreferences = AppHelper.getAppContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putInt("update-version", availableVersionCode)
                editor.commit()
            }
            val currentTimeMillis = System.currentTimeMillis()
            val editor: SharedPreferences.Editor = AppHelper.getAppContext()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            editor.putLong("update-time", currentTimeMillis)
            editor.commit()
        } catch (_: Exception) {
        }
    }

    /**
     * resultCode -1, Activity.RESULT_OK, saves the prefs and returns with the listener still
     * registered and no routing. A 0, RESULT_CANCELED, also saves, so a declined version waits 7
     * days before the next prompt. Other codes unregister and route without saving. A throw saves
     * and routes without setting updateFallbackDone.
     */
    fun onUpdateFlowResult(resultCode: Int) {
        try {
            dotsFront.visibility = View.VISIBLE
            dotsBack.visibility = View.VISIBLE
            if (resultCode == -1) {
                saveUpdatePrefs()
                return
            }
            appUpdateManager.unregisterListener(appUpdateListener)
            if (resultCode == 0) {
                saveUpdatePrefs()
            }
            updateFallbackDone = true
            refreshSplashState()
            routeNextScreen()
        } catch (_: Exception) {
            saveUpdatePrefs()
            refreshSplashState()
            routeNextScreen()
        }
    }

    /**
     * Any cast or call failure reports code -1, and a failure while reporting is swallowed.
     */
    fun openMainActivity() {
        viewModelsLoaded = false
        try {
            NewMainActivity.showSplash(activity as NewMainActivity, false, 1)
        } catch (_: Exception) {
            try {
                handleError(ApiException(-1))
            } catch (_: Exception) {
            }
        }
    }
}
