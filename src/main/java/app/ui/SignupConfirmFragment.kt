/*
 * Builds the signup code confirmation screen: it inflates the layout, keeps its views in lateinit
 * fields and observes the signup view model's LiveData, sending confirmation from both the
 * keyboard action and the button. Observers are bound to viewLifecycleOwner, which has not reached
 * STARTED during onCreateView, so none of them is called until the view lifecycle starts. By then
 * every field is assigned, even though the code observer is added before codeInput is looked up.
 * The properties at the end give the same views other names for the observer classes.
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
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel
import ru.cyvezo.transport.utils.codeInputView.CodeInputView

class SignupConfirmFragment : InjectableFragment(2) {
    /**
     * Scoped to the activity through ownerProducer, so this is the same instance
     * activityViewModels would return, and its state outlives the fragment's view.
     */
    val signupViewModel : SignupConfirmFragmentViewModel by viewModels(ownerProducer = {requireActivity()})
    val regionMapViewModel : RegionMapViewModel by activityViewModels()
    var isFirstResume = true
    lateinit var rootView: View
    lateinit var scrollView: ScrollView
    lateinit var logoImage: ImageView


    lateinit var errorText: TextView
    lateinit var subtitleText: TextView
    lateinit var codeInput: CodeInputView
    lateinit var confirmButton: Button
    lateinit var hintText: TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_signup_confirm, container, false)

        logoImage = view.findViewById(R.id.logoImage)


        scrollView = view.findViewById(R.id.scrollView)
        rootView = view.findViewById(R.id.rootView)



        // The listener runs on each global layout pass of the root view's tree for as long as it
        // stays registered.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            LayoutChangeListener2(this, 1)
        )


        errorText = view.findViewById(R.id.errorText)

        subtitleText = view.findViewById(R.id.subtitleText)

        signupViewModel.code.observe(
            viewLifecycleOwner,
            SignupObserver(this, 8)
        )

        codeInput = view.findViewById(R.id.codeInput)

        codeInput.setOnEditorActionListener { v, actionId, event ->
            signupViewModel.confirmCode(regionMapViewModel)
            // Returning true marks every editor action as handled, whatever its actionId, so any
            // keyboard action sends the code.
            true
        }



        confirmButton = view.findViewById(R.id.confirmButton)

        // The button starts hidden; nothing in onCreateView makes it visible.
        confirmButton.visibility = View.INVISIBLE
        confirmButton.setOnClickListener {
            signupViewModel.confirmCode(regionMapViewModel)
        }



        hintText = view.findViewById(R.id.hintText)

        codeInput.inputListeners.add(
            CodeInputListener(this, 1)
        )

        codeInput.requestFocus()

        signupViewModel.isCodeSent.observe(
            viewLifecycleOwner,
            SignupObserver(this, 9)
        )

        signupViewModel.errorMessage.observe(
            viewLifecycleOwner,
            SignupObserver(this, 10)
        )

        signupViewModel.phone.observe(
            viewLifecycleOwner,
            SignupObserver(this, 11)
        )

        signupViewModel.isLoading.observe(
            viewLifecycleOwner,
            SignupObserver(this, 0)
        )

        signupViewModel.isError.observe(
            viewLifecycleOwner,
            SignupObserver(this, 1)
        )

        signupViewModel.isResendEnabled.observe(
            viewLifecycleOwner,
            SignupObserver(this, 2)
        )

        signupViewModel.timerSeconds.observe(
            viewLifecycleOwner,
            SignupObserver(this, 3)
        )

        signupViewModel.iconRes.observe(
            viewLifecycleOwner,
            SignupObserver(this, 5)
        )

        signupViewModel.imageRes.observe(
            viewLifecycleOwner,
            SignupObserver(this, 6)
        )

        signupViewModel.dimmedAlpha.observe(
            viewLifecycleOwner,
            SignupObserver(this, 7)
        )

        val middleGuideline: Guideline = view.findViewById(R.id.middle_guideline)
        signupViewModel.activeAlpha.observe(
            viewLifecycleOwner,
            GuidelineBinder(middleGuideline, 0)
        )

        return view
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested again on each resume, as well as once in onCreateView.
        codeInput.requestFocus()
    }


    // The views and models above under the names the screen's observers use.
    val logo get() = logoImage
    val root get() = rootView
    val codeInputView get() = codeInput
    val buttonConfirm get() = confirmButton
    val descriptionText get() = subtitleText
    val descriptionStatusText get() = hintText
    val confirmStatus get() = errorText
    /**
     * Reading this resolves the activity-scoped model at once and wraps it in an
     * already-initialized Lazy, so the fragment must be attached when it is read.
     */
    val regionMapViewModelLazy: Lazy<RegionMapViewModel> get() = lazyOf(regionMapViewModel)
}
