/*
 * Hosts the profile tab and its child screens, which are kept in nullable fields and added or
 * removed through childFragmentManager. On attach it sets up a Hilt context wrapper and a
 * component created once under a lock. Helper coroutines such as ShowProfile and
 * ShowLoaderCoroutine receive the fragment and work through its fields and methods. Back presses
 * and API errors are routed here. While loadingStarted is true, handleBack does nothing.
 */
package app.main

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.api.ApiException
import app.review.ReviewUtils
import app.ui.CitySelectionFragment
import app.ui.DeviceListFragment
import app.ui.EmailCodeConfirmFragment
import app.ui.EmailEditFragment
import app.ui.FavoriteCardsFragment
import app.ui.NotificationsSettingsFragment
import app.ui.PaymethodListFragment
import app.ui.PersonalEditFragment
import app.ui.SettingsFragment
import app.ui.VirtualCardsFragment
import app.ui.VirtualCardsSettingsAttachCoroutine
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.NewMainActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import dagger.hilt.internal.Preconditions

/**
 * autoLoad decides what onCreateView starts. inPaymentFlow makes back navigate to screen 15
 * instead of reopening settings.
 */
class ProfileFragment(val autoLoad: Boolean = false, val inPaymentFlow: Boolean = false) : Fragment(), app.generated.GeneratedComponentManager {
    companion object {
        private const val deeplink = "profile"
    }
    /**
     * The slots below are filled by helper coroutines. Each holds the type it declares, which does
     * not always match the field's name, so look slots up by type.
     */
    var paymentFragment: PersonalEditFragment? = null
    var passFragment: EmailEditFragment? = null
    var overlayFragment: EmailCodeConfirmFragment? = null
    var mapFragment: CitySelectionFragment? = null
    var qrFragment: NotificationsSettingsFragment? = null
    var infoFragment: FavoriteCardsFragment? = null
    var virtualCardsHolder: VirtualCardsFragment? = null
    var deviceListFragment: DeviceListFragment? = null
    var settingsFragment: PaymethodListFragment? = null
    var cardsListFragment: SettingsFragment? = null
    var contextWrapper: app.hilt.FragmentContextWrapper? = null
    var contextInitialized: Boolean = false
    val pageType = 1
    lateinit var loadView: View
    /**
     * Set to true by ShowLoaderCoroutine. handleBack returns early while it is true, and only the
     * hide job is expected to clear it.
     */
    var loadingStarted = false
    /**
     * True only when the SettingsFragment slot is visible and is the sole child fragment, so no
     * other screen is stacked over it.
     */
    fun isCardsListVisible(): Boolean = cardsListFragment != null && cardsListFragment!!.isVisible && childFragmentManager.fragments.count() == 1

    @Volatile
    var componentManager: app.hilt.ActivityComponentManager? = null
    val componentLock = Any()

    /**
     * Guards inject so it runs once, although both onAttach overloads call it.
     */
    var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context wrapper is set up before inject, so getContext already returns it while the
        // component is built.
        initContextWrapper()
        inject()
    }

    private fun initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextInitialized = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun generatedComponent(): Any? {
        if (componentManager == null) {
            // Double-checked locking: at most one app.hilt.ActivityComponentManager is created per fragment, and it is never
            // replaced afterwards.
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = app.hilt.ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    private fun inject() {
        if (!injected) {
            // The cast forces the component to be created, and it throws ClassCastException if
            // that component does not implement ProfileFragmentInjector.
            injected = true
            (generatedComponent() as ProfileFragmentInjector).javaClass
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper: app.hilt.FragmentContextWrapper? = contextWrapper
        // The condition holds on the first attach, or when app.hilt.ActivityComponentManager.b of the existing wrapper is this
        // same activity.
        Preconditions.checkState(
            contextWrapper == null || app.hilt.ActivityComponentManager.unwrapContext(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        // initContextWrapper and inject only act when the wrapper is missing or injection has not
        // run, so repeating them here after the other overload has no further effect.
        initContextWrapper()
        inject()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        loadView = view.findViewById(R.id.loadView)
        view.findViewById<View>(R.id.profileTitle)

        // With autoLoad the virtual card list is shown first. Otherwise the settings job starts
        // with flag false, while back navigation uses true.
        if (autoLoad) {
            lifecycleScope.launch {
                showVirtualListJob()
            }
        } else {
            launchWithFlag(false)
        }
        this.setHasOptionsMenu(true)
        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Every inflater handed out is cloned onto a new app.hilt.FragmentContextWrapper wrapper around it.
        val cloneInContext = inflater.cloneInContext(app.hilt.FragmentContextWrapper(inflater, this))
        return cloneInContext
    }

    override fun getContext(): Context? {
        // null is returned only before any host context exists and before the wrapper was made.
        // Otherwise the wrapper is created lazily and returned instead of the raw host context.
        if (super.getContext() == null && !contextInitialized) {
            return null
        }
        initContextWrapper()
        return contextWrapper
    }

    /**
     * The default factory is passed through ReviewUtils, so view models created by this fragment
     * without an explicit factory come from the result.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        return ReviewUtils.getReviewViewModelFromFragment(
            this, super.defaultViewModelProviderFactory
        );
    }

    /**
     * Each call launches a new ShowProfile job, and overlapping calls are not merged.
     */
    fun refresh() {
        lifecycleScope.launch {
            ShowProfile(this@ProfileFragment).show()
        }
    }

    fun reload() {
        lifecycleScope.launch {
            ShowEditEmailFragment(this@ProfileFragment).show()
        }
    }

    fun launchWithFlag(flag: Boolean) {
        lifecycleScope.launch {
            openSettingsJob(flag)
        }
    }

    /** The devices screen's slot under the name its helper uses. */
    var cardFragment: DeviceListFragment?
        get() = deviceListFragment
        set(value) { deviceListFragment = value }

    /** Toolbar look of the page (pageType: the plain toolbar). */
    fun openScreenById(id: Int) {
        (activity as NewMainActivity).updateToolbarState(id, null)
    }

    fun setNavVisible(visible: Boolean) {
        (activity as NewMainActivity).setHomeUpEnabled(visible)
    }

    fun showLoading() = showLoader()

    fun openMainScreen() {
        NewMainActivity.openMainScreen(activity as NewMainActivity, false, 3)
    }

    /**
     * Hiding happens in a launched coroutine, so the loader is still visible when this returns.
     */
    fun hideLoader() {
        lifecycleScope.launch {
            hideLoadingViewJob()
        }
    }

    /** Hides the loader (the name the child screens' helpers use). */
    fun launchHideJob() = hideLoader()

    /**
     * ShowLoaderCoroutine also sets loadingStarted, which blocks back navigation until the loader
     * is hidden.
     */
    fun showLoader() {
        lifecycleScope.launch {
            ShowLoaderCoroutine(this@ProfileFragment)()
        }
    }

    /**
     * Back is resolved in this order: close the keyboard, then ignore it while loading, then close
     * a visible notifications screen, then leave a payment flow, then close the virtual cards
     * settings. If none of these applies, the settings job is reopened with flag true.
     */
    fun handleBack() {
        var settingsVisible = false
        try {
            // Failures while hiding the keyboard, for example with no focused view, are ignored so
            // back handling continues.
            val manager = requireActivity().getSystemService("input_method") as InputMethodManager
            val currentFocus = requireActivity().currentFocus
            manager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        } catch (e: Exception) {
        }
        // Back is ignored while the loader is shown
        if (!loadingStarted) {
            val notifications = qrFragment
            if (notifications != null && notifications.isVisible) {
                try {
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.screen_exit_right, R.anim.screen_exit_right)
                        .remove(qrFragment!!)
                        .commit()
                } catch (e: Exception) {
                }
                return
            }
            if (inPaymentFlow) {
                NewMainActivity.navigateTo(15, null, null, requireActivity() as NewMainActivity, false)
                return
            }
            try {
                val virtualCards = virtualCardsHolder
                if (virtualCards != null) {
                    try {
                        // If reading the settings screen throws, settingsVisible stays false and
                        // back falls through to the settings job.
                        settingsVisible = virtualCards.virtualCardsSettingsFragment.isVisible
                    } catch (e: Exception) {
                    }
                    if (settingsVisible) {
                        val holder = virtualCardsHolder
                        if (holder != null) {
                            holder.lifecycleScope.launch {
                                VirtualCardsSettingsAttachCoroutine(holder).attach()
                            }
                        }
                        return
                    }
                }
            } catch (e: Exception) {
            }
            launchWithFlag(true)
        }
    }

    /**
     * The loader is hidden first. Lost connectivity is reported before anything else, whatever the
     * exception is, and only then is an ApiException mapped by its code.
     */
    fun handleError(e: Exception) {
        hideLoader()
        if (!AppUtils.isNetworkAvailable()) {
            showError(getString(R.string.error_no_network))
        } else if (e is ApiException) {
            val code = e.code
            when {
                code == 2 -> (activity as BaseActivity).showBaseSnackbar()
                code == 3 -> showError(getString(R.string.error_request_rejected))
                // Codes 4 and 5 both mark the user logged out and return to the main screen
                // without showing a message.
                code == 4 -> {
                    SecureSettings.setLoggedIn(false)
                    openMainScreen()
                }
                code == 5 -> {
                    SecureSettings.setLoggedIn(false)
                    openMainScreen()
                }
                code == 7 -> showError(getString(R.string.error_not_allowed))
                // Code 8 shows the expired-session message and clears both stored tokens.
                code == 8 -> {
                    showError(getString(R.string.error_session_expired))
                    AppUtils.authToken = null
                    AppUtils.refreshToken = null
                }
                // Codes 100..199 carry the wait time in minutes
                code in 100..199 -> {
                    val baseActivity = activity as BaseActivity
                    val template = getString(R.string.error_try_again_at)
                    val calendar = Calendar.getInstance()
                    // For example, code 130 adds 30 minutes, and the message shows now plus 30
                    // minutes as "dd.MM.yyyy HH:mm".
                    calendar.add(Calendar.MINUTE, code - 100)
                    val time = SimpleDateFormat("dd.MM.yyyy HH:mm").format(calendar.time)
                    // The formatted time is inserted into the first placeholder of the template.
                    baseActivity.showSnackbar(0, String.format(template, time))
                }
                code == 500 -> showError(getString(R.string.error_server))
                code == 503 -> showError(getString(R.string.error_service_unavailable))
                code == -2 -> showError(getString(R.string.error_no_network))
                else -> showError(getString(R.string.error_unknown))
            }
        } else {
            // Any exception that is not an ApiException falls back to the generic message.
            showError(getString(R.string.error_unknown))
        }
    }

    fun setNavigationFlag(flag: Boolean) {
        (activity as NewMainActivity).setNavigationFlag(flag)
    }

    fun openSection(index: Int) {
        (activity as NewMainActivity).openSection(index, null)
    }

    fun showError(message: String) {
        (activity as BaseActivity).showSnackbar(0, message)
    }

    /** Settings rows: the personal data screen and the e-mail screen. */
    fun launchRefreshJob() = refresh()
    fun launchLoadJob() = reload()

    /** Back from a child screen of the profile tab; same as [handleBack]. */
    fun handleBackPress() = handleBack()
}
