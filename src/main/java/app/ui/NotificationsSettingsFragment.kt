/*
 * Shows notification settings as four switches, news and system, each for push and email. It
 * passes switch changes to listeners while a view-model observer watches whether notifications are
 * enabled. Hilt-style plumbing makes getContext return a FragmentContextWrapper that initContext
 * creates lazily, and generatedComponent uses a double-checked lock to create the component
 * manager once. The first call of either onAttach overload runs the injection step. Initial switch
 * states come from AppState, except system push, which is read from the regional preferences
 * group. Pressing home hides the keyboard and hands back navigation to the parent ProfileFragment.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.analytics2.AppState
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import dagger.hilt.internal.Preconditions
import com.google.android.material.switchmaterial.SwitchMaterial
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.ProfileFragment
import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel
import ru.cyvezo.transport.utils.SettingsKeys

class NotificationsSettingsFragment : Fragment(), GeneratedComponentManager<Any?> {
    val viewModel: NotificationsFragmentViewModel by viewModels()
    /**
     * Wrapper returned by getContext; it is created once and is not cleared anywhere in this
     * class.
     */
    private var componentContext: FragmentContextWrapper? = null
    private var contextInjected = false
    private val componentLock = Any()

    /**
     * Volatile, so the unlocked first check in generatedComponent sees a manager published by
     * another thread.
     */
    @Volatile
    private var componentManager: ActivityComponentManager? = null

    /**
     * Set on the first attach, so the component lookup runs once even if both onAttach overloads
     * are called.
     */
    private var injected = false
    lateinit var newsPush: SwitchMaterial
    lateinit var newsEmail: SwitchMaterial
    private lateinit var systemPush: SwitchMaterial
    private lateinit var systemEmail: SwitchMaterial
    lateinit var newsEmailHint: TextView

    lateinit var newsHeader: TextView
    private lateinit var systemHeader: TextView

    lateinit var newsDivider: View
    private lateinit var systemDivider: View

    private fun initContext() {
        // Only the first call, while the wrapper is null, creates it; later calls keep the wrapper
        // built around that first context.
        if (this.componentContext == null) {
            this.componentContext = FragmentContextWrapper(super.getContext(), this)
            // Whether getContext() may be answered before the fragment is attached
            this.contextInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            // The second null check inside the lock stops two threads from both creating a
            // manager.
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return this.componentManager!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Returns null only when the fragment is detached and no context was injected; otherwise
        // the wrapper is built on demand.
        if (super.getContext() == null && !contextInjected) {
            return null
        } else {
            initContext()
            return this.componentContext
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() =
        ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = this.componentContext
        // Fails when a wrapper already exists whose unwrapped context is a different activity,
        // which happens when the fragment is attached to a new host.
        Preconditions.checkState(
            contextWrapper == null || ActivityComponentManager.unwrapContext(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContext()
        // The cast to MarkerContract30 fails at once if the component does not implement it; the
        // result itself is discarded.
        if (!injected) {
            injected = true
            (this.generatedComponent() as MarkerContract30).javaClass
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContext()
        if (!injected) {
            injected = true
            (this.generatedComponent() as MarkerContract30).javaClass
        }
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned around a FragmentContextWrapper, so views inflated through it see
        // the wrapped context.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_notifications, container, false)

        newsHeader = root.findViewById(R.id.notification_header3)
        systemPush = root.findViewById(R.id.notification_push_system)
        systemEmail = root.findViewById(R.id.notification_email_system)
        systemHeader = root.findViewById(R.id.notification_header2)
        newsEmailHint = root.findViewById(R.id.notification_email_hint)
        newsPush = root.findViewById(R.id.notification_push)
        newsEmail = root.findViewById(R.id.notification_email)
        newsDivider = root.findViewById(R.id.notification_divider_2)
        systemDivider = root.findViewById(R.id.notification_divider)

        // Tied to viewLifecycleOwner, so this observer stops receiving updates when the view is
        // destroyed.
        viewModel.notificationsEnabled
            .observe(viewLifecycleOwner, ValueObserver(this, 1))

        newsPush.setChecked(AppState.newsPushEnabled)
        newsEmail.setChecked(AppState.newsEmailEnabled)

        val group: String = SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId)
        // System push defaults to true when the regional group has no stored prf-push-notification
        // value.
        systemPush.setChecked(App.appContext.getSharedPreferences(group, Context.MODE_PRIVATE).getBoolean("prf-push-notification", true))
        systemEmail.setChecked(AppState.systemEmailEnabled)

        // Listeners are attached after the initial setChecked calls, so restoring the stored
        // states does not fire them.
        newsPush.setOnCheckedChangeListener(PushSwitchListener(0))
        newsEmail.setOnCheckedChangeListener(NotificationToggleListener(this, 0))
        systemPush.setOnCheckedChangeListener(PushSwitchListener(1))
        systemEmail.setOnCheckedChangeListener(NotificationToggleListener(this, 1))

        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true)
        return root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            // With nothing focused, the !! throws; the exception is ignored and back handling
            // still runs.
            try {
                (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    requireActivity().currentFocus!!.windowToken,
                    0
                )
            } catch (_: Exception) {
            }
            (requireParentFragment() as ProfileFragment).handleBackPress()
        }
        // Returns the superclass result, even when home was handled here.
        return handled
    }

}
