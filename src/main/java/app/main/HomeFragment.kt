/*
 * Drives the home screen and its sign-up steps. onCreateView inflates the home layout, then either
 * jumps straight to the secure step or watches region loading. Each show method builds a step
 * fragment, passes it with the homeMainHolder id and a tag to an object built from the child
 * fragment manager, and sets the activity's up button. View models are lazy, and loadHomeData
 * fills five of them once the region is settled and the account is active. Hilt wiring keeps one
 * wrapped context and one component manager, and onAttach requests the component once. showError
 * turns failures into snackbar messages or a reset.
 */
package app.main

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.a_2
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.api.ApiException
import androidx.lifecycle.ViewModelLazy
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import app.ui.NearestMapItemTask
import app.ui.ProfileLoadCoroutine
import app.ui.SignupCityFragment
import app.ui.SignupConfirmFragment
import app.ui.SignupEmailFragment
import app.ui.SignupProfileFragment
import app.ui.SignupRegionFragment
import app.ui.SignupSecureFragment
import a.CoroutineLauncher
import dagger.hilt.internal.Preconditions
import java.text.SimpleDateFormat
import java.util.Calendar
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.LocationViewModel
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.ProfileViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class HomeFragment(startWithSignup: Boolean) : Fragment(), GeneratedComponentManager<Any?> {

    /**
     * Fragments are recreated through the no-argument constructor; the flag is kept in the
     * arguments, which the fragment manager restores, so a recreated instance keeps it.
     */
    constructor() : this(false)

    init {
        arguments = Bundle().apply { putBoolean("startWithSignup", startWithSignup) }
    }

    /**
     * Reads false when the arguments are null or lack the key, since Bundle.getBoolean defaults to
     * false.
     */
    val startWithSignup: Boolean get() = arguments?.getBoolean("startWithSignup") ?: false

    /**
     * The three accessors fill ViewModelLazy's store, factory and extras slots, in that order, and
     * nothing is created until value is read. The index triples used by the fields below are all
     * distinct, from 0 to 26.
     */
    @JvmField
    val regionMapModel: Lazy<RegionMapViewModel> = ViewModelLazy(

        RegionMapViewModel::class, ViewModelAccessor(this, 10), ViewModelAccessor(this, 20), ViewModelAccessor(this, 19))


    val infoModel: Lazy<InfoViewModel> = ViewModelLazy(

        InfoViewModel::class, ViewModelAccessor(this, 21), ViewModelAccessor(this, 23), ViewModelAccessor(this, 22))

    var faqFragment: SignupCityFragment? = null

    var mailFragment: SignupEmailFragment? = null

    var mailSelected: Boolean = false

    val faqModel: Lazy<FaqViewModel> = ViewModelLazy(

        FaqViewModel::class, ViewModelAccessor(this, 24), ViewModelAccessor(this, 26), ViewModelAccessor(this, 25))

    /**
     * Set to the homeContent view in onCreateView, so loadView throws if it is read before that.
     */
    var contentView: View? = null
    /** The loading overlay of the sign-up screens. */
    val loadView: View get() = contentView!!

    val newsModel: Lazy<NewsViewModel> = ViewModelLazy(

        NewsViewModel::class, ViewModelAccessor(this, 0), ViewModelAccessor(this, 2), ViewModelAccessor(this, 1))

    val bannersModel: Lazy<BannersViewModel> = ViewModelLazy(

        BannersViewModel::class, ViewModelAccessor(this, 3), ViewModelAccessor(this, 5), ViewModelAccessor(this, 4))

    val servicesModel: Lazy<ServicesViewModel> = ViewModelLazy(

        ServicesViewModel::class, ViewModelAccessor(this, 6), ViewModelAccessor(this, 8), ViewModelAccessor(this, 7))

    var servicesFragment: SignupRegionFragment? = null

    var confirmFragment: SignupConfirmFragment? = null

    val locationModel: Lazy<LocationViewModel> = ViewModelLazy(

        LocationViewModel::class, ViewModelAccessor(this, 9), ViewModelAccessor(this, 12), ViewModelAccessor(this, 11))

    val virtualCardModel: Lazy<VirtualCardViewModel> = ViewModelLazy(

        VirtualCardViewModel::class, ViewModelAccessor(this, 13), ViewModelAccessor(this, 15), ViewModelAccessor(this, 14))

    val profileModel: Lazy<ProfileViewModel> = ViewModelLazy(

        ProfileViewModel::class, ViewModelAccessor(this, 16), ViewModelAccessor(this, 18), ViewModelAccessor(this, 17))

    /**
     * The wrapped context that getContext returns. ensureHiltContext creates it only while it is
     * null and never replaces it.
     */
    var hiltContext: FragmentContextWrapper? = null

    /**
     * Set when the wrapper is made. It lets getContext keep returning the wrapper after the
     * framework context has gone null.
     */
    var hiltContextReady: Boolean = false


    /**
     * Volatile so that the unlocked null check in generatedComponent sees a fully built manager.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null

    var profileFragment: SignupProfileFragment? = null

    var profileSelected: Boolean = false

    var secureFragment: SignupSecureFragment? = null

    val componentLock: Any = Any()

    /**
     * Shared by both onAttach overloads, so the component is requested at most once.
     */
    var componentInjected: Boolean = false


    @JvmField
    var initialized: Boolean = false


    init {
        initialized = true
    }

    fun getRegionMapModel(): RegionMapViewModel {
        return regionMapModel.value
    }

    /**
     * Loads info first, then shows a fresh email step. A true isProfile picks slide_out_left and
     * screen_exit_right, and false picks slide_in_right and slide_out_left. The up button follows
     * AppState.isActive. Location updates start only while no city is set (city 0 or below), and
     * any exception there is swallowed so the step still shows.
     */
    fun showMailFragment(isProfile: Boolean) {
        infoModel.value.loadInfo()
        mailFragment = SignupEmailFragment()
        val transaction = a_2(childFragmentManager)
        transaction.e(
            if (isProfile) R.anim.slide_out_left else R.anim.slide_in_right,
            if (isProfile) R.anim.screen_exit_right else R.anim.slide_out_left
        )
        transaction.d(R.id.homeMainHolder, mailFragment!!, "mail_fragment")
        transaction.h()
        (activity as NewMainActivity).setHomeUpEnabled(AppState.isActive)
        try {
            if (AppState.city <= 0) {
                locationModel.value.startLocationUpdates()
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Double-checked locking: the first check skips the lock once the manager exists, and the
     * second stops two threads that both saw null from building two managers. Every call then asks
     * the same manager for its component.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Returns null only when the framework has no context and the ready flag was never set.
     * Otherwise it makes sure the wrapper exists and returns the wrapper instead of the raw
     * context.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !hiltContextReady) {
            return null
        }
        ensureHiltContext()
        return hiltContext
    }


    /**
     * Every request for the default factory goes through ReviewUtils, which is also given the
     * framework's own default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        return ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
    }

    /**
     * The five loads run only when refreshRegionId returns false and the account is active. The
     * activation observer is added on every call and is bound to the view lifecycle owner, so this
     * must run while the view exists or getViewLifecycleOwner throws.
     */
    fun loadHomeData() {
        if (!AppState.refreshRegionId() && AppState.isActive) {
            infoModel.value.loadInfo()
            faqModel.value.loadFaq()
            newsModel.value.loadNews()
            bannersModel.value.loadBanners()
            servicesModel.value.loadServices()
        }
        virtualCardModel.value.activatedState.observe(getViewLifecycleOwner(), LiveDataObserver(this, 0))
    }


    /**
     * With the profile feature off, the profile step is skipped and the flow goes to the secure
     * step, which may itself skip ahead to home data.
     */
    fun showProfileFragment() {
        if (FeatureFlags.isProfileEnabled()) {
            profileModel.value.loadProfile()
            profileFragment = SignupProfileFragment()
            val transaction = a_2(childFragmentManager)
            transaction.e(R.anim.slide_in_right, R.anim.slide_out_left)
            transaction.d(R.id.homeMainHolder, profileFragment!!, "profile_fragment")
            transaction.h()
            (activity as NewMainActivity).setHomeUpEnabled(false)
        } else {
            showSecureFragment()
        }
    }

    fun loadMailStatus(e: Boolean) {
        // Hands lifecycleScope and a block that calls showCityFragment(e) to CoroutineLauncher.
        // The same null, null and 3 arguments recur in every launch below.
        CoroutineLauncher.launch(lifecycleScope, null, null, { showCityFragment(e) }, 3)
    }


    /**
     * Users with a registration elsewhere bypass the secure step and get the home data load
     * instead. The early return leaves the current child fragment and the up button as they are.
     */
    fun showSecureFragment() {
        if (AppState.hasOtherRegistration()) {
            loadHomeData()
            return
        }
        secureFragment = SignupSecureFragment()
        val transaction = a_2(childFragmentManager)
        transaction.e(R.anim.slide_in_right, R.anim.slide_out_left)
        transaction.d(R.id.homeMainHolder, secureFragment!!, "secure_fragment")
        transaction.h()
        (activity as NewMainActivity).setHomeUpEnabled(false)
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = hiltContext
        // Rejects a second attach to a different activity than the one the existing wrapper
        // unwraps to. A null wrapper means a first attach and always passes.
        Preconditions.checkState(wrapper == null || ActivityComponentManager.unwrapContext(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureHiltContext()
        if (!componentInjected) {
            componentInjected = true
            // The cast throws ClassCastException if the component does not implement
            // CallbackMarker. The flag is set just before, so the other overload does not request
            // the component again.
            generatedComponent() as CallbackMarker
        }
    }

    /**
     * Builds the wrapper only on the first call. Later calls keep that wrapper even if the base
     * context has changed.
     */
    fun ensureHiltContext() {
        if (hiltContext == null) {
            val baseContext = super.getContext()
            hiltContext = FragmentContextWrapper(baseContext, this)
            hiltContextReady = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }


    override fun onAttach(context: Context) {
        // With an activity host, Fragment's onAttach(Context) calls the Activity overload, so the
        // steps below usually find the work already done.
        super.onAttach(context)
        ensureHiltContext()
        if (!componentInjected) {
            componentInjected = true
            generatedComponent() as CallbackMarker
        }
    }

    fun loadNewsData() {
        // Hands a block that calls hideActionBar to CoroutineLauncher. showError runs this on
        // every path before it picks a message.
        CoroutineLauncher.launch(lifecycleScope, null, null, { hideActionBar() }, 3)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        contentView = view.findViewById(R.id.homeContent)
        // Clears the stored e-mail each time the view is created.
        AppState.email = ""
        view.findViewById<View>(R.id.homeNewsContainer)
        // A sign-up start stops location updates and goes to the secure step without observing
        // region loading. Otherwise region loading is observed for as long as the view lives.
        if (startWithSignup) {
            locationModel.value.stopLocationUpdates()
            showSecureFragment()
        } else {
            getRegionMapModel().isRegionLoading.observe(getViewLifecycleOwner(), LiveDataObserver(this, 2))
        }
        // Needed for onOptionsItemSelected to receive menu item callbacks.
        setHasOptionsMenu(true)
        return view
    }

    fun loadRegionMap() {
        // refreshLocationData calls this twice, once before and once after the nearest-item search
        // is started.
        CoroutineLauncher.launch(lifecycleScope, null, null, { showLoadViewCoroutine(this@HomeFragment) }, 3)
    }

    fun loadServices() {
        CoroutineLauncher.launch(lifecycleScope, null, null, { backPressCoroutine(this@HomeFragment) }, 3)
    }


    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned onto a FragmentContextWrapper, so views inflated for this
        // fragment see the wrapped context rather than the activity's own.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val onOptionsItemSelected = super.onOptionsItemSelected(item)
        // The super result is returned unchanged, and the matching item id also starts the
        // back-press coroutine through loadServices.
        if (item.itemId == 16908332) {
            loadServices()
        }
        return onOptionsItemSelected
    }


    fun showError(e: Exception) {
        loadNewsData()
        // Connectivity is checked before the exception type, so an ApiException while offline
        // still gets the no-internet message. Any non-API exception gets the default message.
        if (!AppUtils.isConnected()) {
            showMessage(getString(R.string.err_timeout_no_internet))
            return
        }

        if (e !is ApiException) {
            showMessage(getString(R.string.err_default_error))
            return
        }

        // Codes 100 to 199 encode a suspension in minutes from now. For example, 145 shows the
        // current time plus 45 minutes as dd.MM.yyyy HH:mm.
        val code = e.code
        // Codes are matched in this order. Codes 4 and 5 both wipe settings and reopen the splash
        // screen. Unlisted codes such as 6 or 200 fall through to the default message.
        if (code == 2) {
            (activity as BaseActivity).showBaseSnackbar()
        } else if (code == 3) {
            showMessage(getString(R.string.err_too_often))
        } else if (code == 4) {
            AppState.clearAllSettings(false)
            NewMainActivity.showSplash(activity as NewMainActivity, false, 3)
        } else if (code == 5) {
            AppState.clearAllSettings(false)
            NewMainActivity.showSplash(activity as NewMainActivity, false, 3)
        } else if (code == 7) {
            showMessage(getString(R.string.device_hash_banned))
        } else if (code == 8) {
            showMessage(getString(R.string.user_hash_banned))
            // A banned user also loses the cached token and secret.
            AppUtils.cachedToken = null
            AppUtils.cachedSecret = null
        } else if (code in 100..199) {
            (activity as BaseActivity).showSnackbar(0, String.format(getString(R.string.err_suspended_until_date), SimpleDateFormat("dd.MM.yyyy HH:mm").format(Calendar.getInstance().apply { this.add(Calendar.MINUTE, code - 100) }.time)))
        } else if (code == 500) {
            showMessage(getString(R.string.err_server_error))
        } else if (code == 503) {
            showMessage(getString(R.string.err_not_available))
        } else if (code == -2) {
            showMessage(getString(R.string.err_timeout_no_internet))
        } else {
            showMessage(getString(R.string.err_default_error))
        }
    }

    /**
     * The up button is turned off and updates are stopped first. The nearest-item search starts
     * only with a known fix and an account that is active or registered elsewhere. It is handed
     * the region model's viewModelScope and reads the location again inside the block, cast to
     * Location. loadCityFragment is launched last in every case.
     */
    fun refreshLocationData() {
        (activity as NewMainActivity).setHomeUpEnabled(false)
        locationModel.value.stopLocationUpdates()
        loadRegionMap()
        if (locationModel.value.locationLiveData.getValue() != null && (AppState.isActive || AppState.hasOtherRegistration())) {
            val model = getRegionMapModel()
            CoroutineLauncher.launch(model.viewModelScope, null, null, { NearestMapItemTask(model, locationModel.value.locationLiveData.getValue() as Location).find() }, 3)
        }
        loadRegionMap()
        CoroutineLauncher.launch(lifecycleScope, null, null, { loadCityFragment() }, 3)
    }

    /**
     * The host must be a BaseActivity, or the cast throws ClassCastException. The same holds for
     * the NewMainActivity casts above.
     */
    fun showMessage(e: String) {
        (activity as BaseActivity).showSnackbar(0, e)
    }

    fun observeProfile() {
        val profileModel = profileModel.value
        // The load is handed the profile model's viewModelScope, not the fragment's
        // lifecycleScope. The blocked-state observer follows the view lifecycle, so the view must
        // exist when this runs.
        CoroutineLauncher.launch(profileModel.viewModelScope, null, null, { ProfileLoadCoroutine(profileModel) }, 3)
        profileModel.isBlocked.observe(getViewLifecycleOwner(), LiveDataObserver(this, 1))
    }


    companion object {
        private const val deeplink = "signup"
    }
}
