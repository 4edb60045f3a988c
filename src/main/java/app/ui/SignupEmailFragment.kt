/*
 * Drives the signup email screen. onCreateView inflates the layout and binds the views. It
 * forwards email edits and the offer checkbox to the fragment-scoped SignupEmailFragmentViewModel,
 * then mirrors that model's LiveData, and the title and loading state of the activity-scoped
 * InfoViewModel, back into the views. The Next button and the keyboard's go/enter action both go
 * through onNext to onNextClicked. One-shot events are unwrapped with getContentIfNotHandled and
 * either show a snackbar or, on NavigateToCaptcha, clear errors and hand off to SignupObserver2. A
 * global layout listener hides the logo while the keyboard covers more than a fifth of the screen.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel

class SignupEmailFragment : InjectableFragment(3) {
    lateinit var root: View
    lateinit var editEmail: TextInputEditText
    lateinit var nextButton: Button
    val signupViewModel by viewModels<SignupEmailFragmentViewModel>()
    /**
     * Shared with the host activity, so the title and loading state observed below come from
     * activity-level state rather than this fragment.
     */
    val infoViewModel by activityViewModels<InfoViewModel>()
    var titleText: TextView? = null
    private var logoImage: ImageView? = null
    lateinit var scrollView: ScrollView
    var emailLayout: TextInputLayout? = null
    private var offerTitle: TextView? = null
    private var offerSubtitle: TextView? = null

    /** The views this screen's shared observers reach. */
    val offerText: TextView get() = offerSubtitle!!
    val logo: ImageView get() = logoImage!!
    val mailInputLayout: TextInputLayout get() = emailLayout!!
    /** Error line shown under the offer checkbox until the offer is accepted. */
    val offerError: TextView get() = requireView().findViewById(R.id.offerError)



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_signup_email, container, false)
        titleText = view.findViewById(R.id.titleText)
        logoImage = view.findViewById(R.id.logoImage)
        scrollView = view.findViewById(R.id.scrollView)
        root = view.findViewById(R.id.root)
        // Runs on every layout pass: with a root view height of 2000 and a visible frame bottom of
        // 1500, the keyboard estimate is 500 and the ratio 0.25, so the logo is hidden; with a
        // bottom of 1900 the ratio is 0.05 and the logo shows.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visibleParent = root
            val r = Rect(); val h = visibleParent.rootView.height
            visibleParent.getWindowVisibleDisplayFrame(r)
            val kb = h - r.bottom
            val ratio = kb.toFloat() / h.toFloat()
            logoImage?.isVisible = ratio <= 0.20
        }
        emailLayout = view.findViewById(R.id.emailLayout)
        editEmail = view.findViewById(R.id.editEmail)
        // Only IME_ACTION_GO or an Enter key-down counts; the Enter key-up returns false, so one
        // key press does not call onNext twice.
        editEmail.setOnEditorActionListener { _, actionId, event ->
            val isGo = actionId == EditorInfo.IME_ACTION_GO || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (isGo) { onNext(); true } else false
        }
        // Every edit passes the current text so the view model can drop a stale error once the
        // value differs.
        editEmail.doOnTextChanged { _, _, _, _ -> signupViewModel.clearErrorIfChanged(editEmail.stringValue) }

        val checkOffer = view.findViewById<CheckBox>(R.id.checkOffer)
        // The agree flag is stored first, so updateButtonEnabled sees the new value together with
        // the current email.
        checkOffer.setOnCheckedChangeListener { _, checked ->
            signupViewModel.setAgree(checked)
            signupViewModel.updateButtonEnabled(editEmail.stringValue)
        }
        offerTitle = view.findViewById(R.id.textOfferTitle)
        offerSubtitle = view.findViewById(R.id.textOfferSubtitle)




        
        // A null or blank title falls back to the welcome string.
        infoViewModel.title.observe(viewLifecycleOwner, Observer { title ->
            titleText?.text = title?.takeIf { it.isNotBlank() } ?: getString(R.string.welcome)

        })
        
        // Наблюдаем за состоянием email из ViewModel
        signupViewModel.email.observe(viewLifecycleOwner, Observer { value ->
            if (value != null) {
                val currentText = editEmail.text?.toString() ?: ""
                // The comparison keeps setText from rewriting identical text, which would fire
                // doOnTextChanged and clearErrorIfChanged again.
                if (currentText != value) {
                    editEmail.setText(value)
                }
            }
        })
        
        nextButton = view.findViewById(R.id.nextButton)
        nextButton.setOnClickListener { onNext() }
        // Only content returned by getContentIfNotHandled is acted on, so a null result does
        // nothing.
        signupViewModel.events.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { e ->
                when (e) {
                    is SignupEvent.NavigateToCaptcha -> {
                        // Локально гасим ошибку
                        if (signupViewModel.hasEmailError.value == true) {
                            signupViewModel.setEmailError(false)
                        }
                        if (signupViewModel.hasPasswordError.value == true) {
                            signupViewModel.setPasswordError(false)
                        }
                        signupViewModel.updateButtonEnabled(editEmail.stringValue)


                        SignupObserver2(this, 10).onChanged(true)
                    }
                    is SignupEvent.Error -> {
                        // Error events for fields other than EMAIL show nothing on this screen.
                        if (e.field == SignupField.EMAIL) {
                            Snackbar.make(root, e.message, Snackbar.LENGTH_LONG).show()
                        }
                    }
                    SignupEvent.NotifyPolicyRequired -> {
                        Snackbar.make(root, R.string.policy_required, Snackbar.LENGTH_LONG).show()
                    }
                    SignupEvent.NotifyInvalidEmail -> {
                        Snackbar.make(root, R.string.email_invalid, Snackbar.LENGTH_LONG).show()
                    }
                    SignupEvent.NotifyUnknown -> {
                        Snackbar.make(root, R.string.unknown_error, Snackbar.LENGTH_LONG).show()
                    }
                    SignupEvent.NotifyLoading -> {
                        // Loading state is handled by isLoading observer
                    }
                    is SignupEvent.InfoNotReceived -> {
                        Snackbar.make(root, R.string.signup_info_not_received, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        })
        // The guard stops a loop, because setting isChecked fires the checked listener, which
        // calls setAgree again.
        signupViewModel.isAgreed.observe(viewLifecycleOwner, Observer { checked ->
            if (checkOffer.isChecked != checked) checkOffer.isChecked = checked
        })
        // Any step change recomputes button enablement from the current email text.
        signupViewModel.stepIndex.observe(viewLifecycleOwner, Observer { _ ->
            signupViewModel.updateButtonEnabled(editEmail.stringValue)
        })
        signupViewModel.errorIcon.observe(viewLifecycleOwner, Observer { err ->
            if (err == null) signupViewModel.clearError()
        })
        signupViewModel.successIcon.observe(viewLifecycleOwner, Observer { _ ->
            // no-op
        })
        // errorMessage is looked up on each emission, and the safe call skips the update when the
        // view is absent.
        signupViewModel.dimmedAlpha.observe(viewLifecycleOwner, Observer { a ->
            root.findViewById<TextView>(R.id.errorMessage)?.alpha = a
        })
        val guideline: Guideline = view.findViewById(R.id.buttonGuideline)
        // The guideline sits at 0.50 only when enabledAlpha is exactly 1f; any other value, such
        // as 0.5f, moves it to 1f.
        signupViewModel.enabledAlpha.observe(viewLifecycleOwner, Observer { a ->
            (a == 1f).let { enabled ->
                guideline.setGuidelinePercent(if (enabled) 0.50f else 1f)
            }
        })
        signupViewModel.hasEmailError.observe(viewLifecycleOwner, Observer { hasError ->
            val on = hasError
            // An empty string turns on the error state with no visible message, and null clears
            // it.
            emailLayout?.error = if (on) "" else null
            emailLayout?.isErrorEnabled = on
            // The error colours are reapplied on every emission, including when the error is
            // turned off.
            emailLayout?.setBoxStrokeErrorColor(ColorStateList.valueOf(requireContext().getColor(R.color.id_color_error)))
            emailLayout?.setBoxStrokeColor(requireContext().getColor(R.color.id_color_error))
            emailLayout?.setErrorTextColor(ColorStateList.valueOf(requireContext().getColor(R.color.id_color_error)))

        })
        signupViewModel.isLoading.observe(viewLifecycleOwner, Observer { loading ->
            nextButton.isEnabled = !loading
            // While loading, the button is disabled and its label becomes "..." until loading
            // ends.
            nextButton.text = if (loading) "..." else getString(R.string.next)

        })
        signupViewModel.offerText.observe(viewLifecycleOwner, Observer { text ->
            offerSubtitle?.text = text
        })

        // This only disables the button; it is re-enabled only by the signupViewModel isLoading
        // observer above.
        infoViewModel.isLoading.observe(viewLifecycleOwner, Observer { loading ->
            if (loading == true) { 

                nextButton.isEnabled = false

            }
        })
        
        return view
    }

    /**
     * Shared by the button click and the keyboard action, so both paths send the same email text
     * to onNextClicked.
     */
    private fun onNext() {

        signupViewModel.onNextClicked(editEmail.stringValue)

    }
}
