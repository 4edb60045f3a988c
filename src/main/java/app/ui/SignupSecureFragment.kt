/*
 * Signup step with passcode and biometric switches, a status text, a next button and a logo whose
 * image and width percent come from SecureSettings. The view model is created lazily, and its
 * owner is itself resolved lazily through CaseDispatchSupplier. Two ToggleObservers follow
 * biometric availability and the secure-enabled state. SecuritySwitchListener codes 0 and 1 handle
 * the switch changes. The lateinit views are assigned only in onCreateView, so the listeners and
 * accessors rely on it having run.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics2.SecureSettings
import com.google.android.material.switchmaterial.SwitchMaterial
import ru.cyvezo.transport.fragment.SignupSecureFragmentViewModel
import ru.cyvezo.transport.R

class SignupSecureFragment : InjectableFragment(6) {
    private val viewModelLazy: androidx.lifecycle.ViewModelLazy<SignupSecureFragmentViewModel>

    init {
        val ownerProducer = CaseDispatchSupplier(this, 6)
        // LazyThreadSafetyMode.NONE has no locking, so the owner must be resolved from one thread,
        // normally the main thread.
        val owner = lazy(LazyThreadSafetyMode.NONE, CaseDispatchSupplier(ownerProducer, 7))
        // In ViewModelLazy order, the arguments are the store producer (code 22), the factory
        // producer, and the creation-extras producer (code 23), all built from the same lazy
        // owner.
        viewModelLazy = androidx.lifecycle.ViewModelLazy(
            SignupSecureFragmentViewModel::class,
            LazyOwnerSupplier(owner, 22),
            CreationExtrasLambda(26, this, owner) as () -> androidx.lifecycle.ViewModelProvider.Factory,
            LazyOwnerSupplier(owner, 23)
        )
    }

    private val vm: SignupSecureFragmentViewModel
        get() = viewModelLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_signup_secure, container, false)
        passcode = view.findViewById(R.id.auth_passcode)
        biometric = view.findViewById(R.id.auth_biometric)
        statusText = view.findViewById(R.id.auth_status_text)
        contentView = view.findViewById(R.id.auth_content)
        // Tied to viewLifecycleOwner, so the observers stop when the view is destroyed, not when
        // the fragment is.
        vm.isBiometricAvailable.observe(viewLifecycleOwner, ToggleObserver(this, 0))
        biometric.setOnCheckedChangeListener(SecuritySwitchListener(this, 0))
        passcode.setOnCheckedChangeListener(SecuritySwitchListener(this, 1))

        buttonNext = view.findViewById(R.id.button_next)
        buttonNext.setOnClickListener(ClickDispatcher2(this, 14))
        logo = view.findViewById(R.id.logo)
        logo.setImageResource(
            SecureSettings.getDrawableId(6, "logo_registration_big", null, false)
        )
        // The cast assumes the logo sits in a ConstraintLayout. requestLayout is needed because
        // the params are changed in place and are not reassigned.
        val lp = logo.layoutParams as ConstraintLayout.LayoutParams
        lp.matchConstraintPercentWidth =
            SecureSettings.getDimensionFloat("signupBigLogoWidthPercent", null)
        logo.requestLayout()
        // Registered after both switch listeners are set, so any state this observer applies
        // passes through those listeners.
        vm.isSecureEnabled.observe(viewLifecycleOwner, ToggleObserver(this, 1))
        return view
    }

    var statusText: TextView? = null

    private var contentView: View? = null

    lateinit var passcode: SwitchMaterial

    lateinit var biometric: SwitchMaterial

    private lateinit var buttonNext: Button

    private lateinit var logo: ImageView

    /** The line under the biometric switch and the status text; both follow the switch's visibility. */
    val pinDivider: View get() = requireView().findViewById(ru.cyvezo.transport.R.id.auth_biometric_divider)
    /**
     * Throws if read before onCreateView, because statusText is null until then.
     */
    val biometricText: TextView get() = statusText!!
}
