/*
 * Shows a screen for entering the confirmation code sent to a new email address. The view model is
 * shared with the parent fragment, or with the activity when there is no parent, so state arrives
 * through LiveData observers registered in onCreateView. Each stream goes to its own
 * ConfirmStateObserver index. The description text uses the new email, which is read from regional
 * settings under the "prf-email-new" key. Both onAttach overloads build the FragmentContextWrapper
 * once and then inject, and getContext hands out that wrapper rather than the raw host context.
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
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.analytics2.SecureSettings
import app.callback.CallbackProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.log.ErrorLogger
import app.review.ReviewUtils
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.ProfileFragment
import ru.cyvezo.transport.fragment.EmailEditConfirmFragmentViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.utils.codeInputView.CodeInputView

class EmailCodeConfirmFragment : Fragment(), GeneratedComponentManager<Any> {

    lateinit var hintText: TextView
    lateinit var descriptionText: TextView
    lateinit var codeInputView: CodeInputView
    lateinit var buttonConfirm: Button
    lateinit var resendText: TextView

    /**
     * The owner is the parent fragment when there is one, otherwise the activity, so this fragment
     * shares one view model instance with that owner instead of getting its own.
     */
    val viewModel: EmailEditConfirmFragmentViewModel by viewModels(
        ownerProducer = { parentFragment ?: requireActivity() }
    )

    var componentContext: FragmentContextWrapper? = null
    var contextInjected = false

    /**
     * Builds the wrapper lazily and only once. Later calls do nothing while componentContext is
     * set, so both onAttach overloads and getContext can call it in any order.
     */
    fun injectContext() {
        if (componentContext == null) {
            val context = super.getContext()
            componentContext = FragmentContextWrapper(context, this)
            contextInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Returns null only when there is no host context and no wrapper was injected. Otherwise it
     * makes sure the wrapper exists and returns it, so requireContext callers get the
     * FragmentContextWrapper.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextInjected) {
            return null
        } else {
            injectContext()
            return componentContext
        }
    }

    @Volatile
    var componentManager: ActivityComponentManager? = null
    val componentLock = Any()

    /**
     * Uses double-checked locking. The volatile field lets later calls skip the lock, and the
     * second null check inside the lock stops two threads from each creating an
     * ActivityComponentManager.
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

    var injectedFlag = false
    /**
     * Runs at most once per instance through injectedFlag, even though both onAttach overloads
     * call it. The cast throws ClassCastException if the component is not a SignupStepListener.
     */
    fun inject() {
        if (!injectedFlag) {
            injectedFlag = true
            generatedComponent() as SignupStepListener
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectContext()
        inject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.authorization_phone_confirm_fragment, container, false)
        descriptionText = root.findViewById(R.id.apc_description_text)
        hintText = root.findViewById(R.id.apc_hint_text)
        val descriptionFormat = getString(R.string.region_code_confirm_desc_text)
        // makes sure the view model is created before the settings are read
        viewModel
        // The email is stored per region: the group name comes from the current region, and an
        // empty string is the default when the key is missing.
        val regionalSettingsGroupName = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getCurrentRegion())
        val app = App.Companion
        val newEmail = ErrorLogger.getString(regionalSettingsGroupName, 0, "prf-email-new", "")
        // The elvis fallback keeps a null result from being formatted as the text "null".
        descriptionText.text = String.format(descriptionFormat, newEmail ?: "")
        codeInputView = root.findViewById(R.id.code_input_view)
        codeInputView.setOnEditorActionListener(CallbackProvider(this, 1))
        buttonConfirm = root.findViewById(R.id.confirm_bt)
        buttonConfirm.setVisibility(View.INVISIBLE)
        buttonConfirm.setOnClickListener(ClickDispatcher2(this, 1))
        resendText = root.findViewById(R.id.apc_resend_bt)
        codeInputView.codeListeners.add(FragmentIndexHolder(this, 0))
        codeInputView.requestFocus()

        // Observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed and are not duplicated after it is recreated. The trailing number is different
        // for each stream given to the shared ConfirmStateObserver.
        viewModel.codeValid.observe(viewLifecycleOwner, ConfirmStateObserver(this, 0))
        viewModel.isEnabled.observe(viewLifecycleOwner, ConfirmStateObserver(this, 1))
        viewModel.isResent.observe(viewLifecycleOwner, ConfirmStateObserver(this, 2))
        viewModel.timer.observe(viewLifecycleOwner, ConfirmStateObserver(this, 3))
        viewModel.codeSent.observe(viewLifecycleOwner, ConfirmStateObserver(this, 4))
        viewModel.isVerified.observe(viewLifecycleOwner, ConfirmStateObserver(this, 5))
        // When isSending becomes true, the parent ProfileFragment is asked to go back.
        // requireParentFragment throws if there is no parent, and the cast throws if the parent is
        // another type.
        viewModel.isSending.observe(viewLifecycleOwner) { if (it) (requireParentFragment() as ProfileFragment).handleBackPress() }

        // Needed so that onOptionsItemSelected receives the toolbar home item.
        super.setHasOptionsMenu(true)

        return root
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Inflated views get a context that wraps this fragment, which matches what getContext
        // returns.
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val onOptionsItemSelected = super.onOptionsItemSelected(item)
        // For the home item, the keyboard is hidden first. currentFocus may be null, and any
        // exception there is swallowed so the back navigation below still runs.
        if (item.itemId == android.R.id.home) {
            try {
                val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
            } catch (ignore: Exception) {
            }

            val parent = requireParentFragment()
            (parent as ProfileFragment).handleBackPress()
        }
        // Returns whatever the superclass returned, so the home item is not reported as consumed
        // here.
        return onOptionsItemSelected
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested again on every resume so the user can keep typing after returning to
        // the screen.
        codeInputView.requestFocus()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // Fails with IllegalStateException when a wrapper already exists for a different activity,
        // because the wrapper is never rebuilt once it is set.
        Preconditions.checkState(
            wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        injectContext()
        inject()
    }

    /** Status lines the confirm observer writes: the wait/support hint and the resend status. */
    val descriptionStatusText: TextView get() = hintText
    val confirmStatus: TextView get() = resendText

    /** The code input reported a complete code. */
    fun onCodeCompleted(code: String) {
        // Only sets codeValid, which the observer registered with index 0 reacts to.
        viewModel.codeValid.value = true
    }

    /** Sends the typed code for confirmation. */
    suspend fun confirmCode() = coroutineScope {
        // coroutineScope returns only after the child work started in this scope has finished. The
        // code is read from the input at call time.
        emailCodeConfirmCoroutine(this, codeInputView.getCode(), viewModel)
    }

    /** Confirms from the keyboard's Done action. */
    fun confirmFromKeyboard() {
        // Launched in the fragment's lifecycle scope, so the confirmation is cancelled if the
        // fragment is destroyed.
        lifecycleScope.launch { confirmCode() }
    }
}
