/*
 * Builds the profile step of signup: it inflates the layout, wires the last-name editor action,
 * the complete button and a global layout listener, and binds observers to two view models. Both
 * view models are obtained through ViewModelLazy, and each one's store, factory and extras come
 * from small lambda classes that take case numbers. Several views and both view models are exposed
 * publicly. This lets the listeners and observers, which receive this fragment, reach them. Saving
 * runs in lifecycleScope through a separate saver object.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import appupdate.ViewModelLazy
import kotlinx.coroutines.launch
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.ProfileViewModel
import ru.cyvezo.transport.fragment.SignupProfileFragmentViewModel

/**
 * The numeric argument given to each listener, observer or lambda class below selects that class's
 * behaviour.
 */
class SignupProfileFragment : InjectableFragment(4) {

    /**
     * These lateinit views are assigned in onCreateView. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root: View
    private var avatarView: ImageView? = null
    private lateinit var titleText: TextView
    private lateinit var firstNameEdit: TextInputEditText
    lateinit var editLastName: TextInputEditText
    /** The views this screen's shared observers and savers reach. */
    val editFirstName: TextInputEditText get() = firstNameEdit
    /**
     * logo force-unwraps avatarView, so it may only be read after onCreateView has assigned it.
     */
    val logo: ImageView get() = avatarView!!
    fun getSignupViewModel(): SignupProfileFragmentViewModel = signupViewModel
    fun getProfileViewModel(): ProfileViewModel = profileViewModel
    lateinit var scrollView: ScrollView

    private val ownerSupplier = OwnerSupplier(this, 3)
    /**
     * This lazy has no locking, so the owner lookup runs once and its result is then cached for
     * both view-model lambdas.
     */
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE, CaseDispatchSupplier(
        ownerSupplier,
        4
    ))
    /**
     * The store and factory both come from ownerLazy with different case numbers. The extras
     * lambda also takes ownerLazy, so all three parts resolve the same cached owner.
     */
    private val signupViewModelLazy: ViewModelLazy<SignupProfileFragmentViewModel> = ViewModelLazy(
        SignupProfileFragmentViewModel::class, ViewModelLambda(ownerLazy, 18),
        CreationExtrasLambda(24, this, ownerLazy),
        ViewModelLambda(ownerLazy, 19)
    )

    /**
     * This view model's three parts come straight from OwnerSupplier instances over this fragment,
     * so its owner is resolved separately from the signup view model's.
     */
    private val profileViewModelLazy = ViewModelLazy(
        ProfileViewModel::class, OwnerSupplier(this, 0),
        OwnerSupplier(this, 2),
        OwnerSupplier(this, 1)
    )

    /**
     * The JVM name stops this generated getter from clashing with the explicit getProfileViewModel
     * function.
     */
    @get:JvmName("profileViewModelValue")
    private val profileViewModel: ProfileViewModel
        get() = profileViewModelLazy.value

    /**
     * For the same reason, this getter is renamed so it does not clash with getSignupViewModel.
     */
    @get:JvmName("signupViewModelValue") val signupViewModel: SignupProfileFragmentViewModel
        get() = signupViewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base result is discarded, and only the layout inflated below is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_signup_profile, container, false)

        titleText = view.findViewById(R.id.title)
        firstNameEdit = view.findViewById(R.id.edt_first_name)
        editLastName = view.findViewById(R.id.edt_last_name)

        val firstNameLayout: TextInputLayout = view.findViewById(R.id.til_first_name)
        val lastNameLayout: TextInputLayout = view.findViewById(R.id.til_last_name)

        editLastName.setOnEditorActionListener(FragmentEditorActionListener(this, 6))

        val buttonNext = view.findViewById<Button>(R.id.btn_complete_profile)
        buttonNext.setOnClickListener(ClickDispatcher2(this, 13))

        avatarView = view.findViewById(R.id.avatar_picker)
        scrollView = view.findViewById(R.id.scrollView)
        root = view.findViewById(R.id.root)

        root.viewTreeObserver.addOnGlobalLayoutListener(
            LayoutChangeListener2(
                this,
                3
            )
        )

        // Binding to viewLifecycleOwner removes these observers when the view is destroyed, so a
        // recreated view does not collect duplicate observers.
        signupViewModel.step.observe(viewLifecycleOwner, SignupObserver3(this, 4))
        signupViewModel.errorIcon.observe(viewLifecycleOwner, SignupObserver3(this, 5))
        signupViewModel.successIcon.observe(viewLifecycleOwner, SignupObserver3(this, 6))
        signupViewModel.dimmedAlpha.observe(viewLifecycleOwner, SignupObserver3(this, 7))

        val guideLine2: Guideline = view.findViewById(R.id.guideLine2)
        // enabledAlpha drives the guideline through its own binder rather than through this
        // fragment.
        signupViewModel.enabledAlpha.observe(viewLifecycleOwner, GuidelineBinder(guideLine2, 2))

        profileViewModel.isVerified.observe(viewLifecycleOwner, SignupObserver3(this, 0))
        profileViewModel.avatar.observe(viewLifecycleOwner, SignupObserver3(this, 1))
        profileViewModel.phone.observe(viewLifecycleOwner, SignupObserver3(this, 2))
        profileViewModel.email.observe(viewLifecycleOwner, SignupObserver3(this, 3))

        // Initial focus goes to the title, not to either name field.
        titleText.requestFocus()

        return view
    }

    /** Cleans and saves the typed names, then moves on once the profile is stored. */
    fun saveProfile() {
        // The save runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
        // destroyed partway through.
        lifecycleScope.launch { SignupProfileSaver(this@SignupProfileFragment).save() }
    }
}
