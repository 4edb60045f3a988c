/*
 * Screen for entering a new email address, nested inside the profile screen. Typing, the next
 * button and the keyboard's next or done action all hand the trimmed text to the view model. The
 * view model reports back through LiveData, which enables the field and button, shows errors and
 * picks the hint under the field. Saving, loading, error and sent-code events go to
 * ProfileStateObserver instances told apart by an index.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import app.log.ErrorLogger
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.ProfileFragment
import ru.cyvezo.transport.fragment.EmailEditFragmentViewModel

@AndroidEntryPoint
class EmailEditFragment  : Fragment() {

    lateinit var editEmail: TextInputEditText
    lateinit var emailLayout: TextInputLayout
    lateinit var emailConfirmText: TextView
    lateinit var buttonNext: Button

    /**
     * viewModels() builds through defaultViewModelProviderFactory below, which calls
     * requireParentFragment, so this fragment must sit inside a parent fragment.
     */
    val viewModel: EmailEditFragmentViewModel by viewModels()

    /** View models come from the app's factory, reached through the profile screen's component. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() =
        app.review.ReviewUtils.getReviewViewModelFromFragment(requireParentFragment(), super.defaultViewModelProviderFactory)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View = inflater.inflate(R.layout.fragment_mail_edit, container, false)

        editEmail = rootView.findViewById(R.id.edtEmail)
        emailLayout = rootView.findViewById(R.id.emailLayout)
        emailConfirmText = rootView.findViewById(R.id.emailConfirmBox)

        buttonNext = rootView.findViewById(R.id.btn_next_profile)

        buttonNext.setOnClickListener {
            viewModel.onNextClicked(editEmail.text?.trim()?.toString() ?: "")
        }

        // Returning true only for next and done consumes those actions; any other action keeps the
        // default handling.
        editEmail.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                viewModel.onNextClicked(editEmail.text?.trim()?.toString() ?: "")
                true
            } else false
        }

        editEmail.addTextChangedListener(
            TextListener {
                viewModel.onEmailTyped(emailLayout.editText?.text?.trim()?.toString() ?: "")
            }
        )
        editEmail.addTextChangedListener(
            AfterTextListener {
                // The hint follows the text. Empty text keeps the default hint. A valid address
                // keeps the default when KeyboardUtils.getCyrillicPairs returns null, and gets the
                // Cyrillic variant otherwise. Invalid text gets the invalid hint.
                var name = editEmail.text?.toString()?.trim() ?: ""
                if (name.equals("")) {
                    ErrorLogger.setTextResource(emailConfirmText, R.string.emailConfirmBox)
                } else {
                    if (viewModel.isEmailValid(name)) {
                        if (KeyboardUtils.getCyrillicPairs(name) == null) {
                            ErrorLogger.setTextResource(emailConfirmText, R.string.emailConfirmBox)
                        } else {
                            ErrorLogger.setTextResource(emailConfirmText, R.string.emailConfirmBox_cryl)
                        }
                    } else {
                        ErrorLogger.setTextResource(emailConfirmText, R.string.emailConfirmBox_invalid)
                    }
                }
            }
        )

        viewModel.isEditable.observe(viewLifecycleOwner) {
            editEmail.isEnabled = it
        }
        // isEnabled and isSubmitting both drive the button, so whichever emitted last decides its
        // state.
        viewModel.isEnabled.observe(viewLifecycleOwner) {
            buttonNext.isEnabled = it
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            emailLayout.error = it
            // The error line shows only for a non-empty message; an empty string hides it.
            emailLayout.isErrorEnabled = !it.equals("")
        }
        viewModel.isSubmitting.observe(viewLifecycleOwner) {
            // The button is off while the change is being sent.
            buttonNext.isEnabled = !it
        }
        viewModel.emailInvalid.observe(viewLifecycleOwner) {
            ErrorLogger.setTextResource(emailConfirmText, R.string.emailConfirmBox_invalid)
        }

        viewModel.isChanged.observe(viewLifecycleOwner) {
            ErrorLogger.setTextResource(emailConfirmText, R.string.emailConfirmBox)
        }
        // The stored address, the loader, errors and the sent code go through the screen's observer.
        viewModel.isSaved.observe(viewLifecycleOwner, ProfileStateObserver(this, 0))
        viewModel.isLoading.observe(viewLifecycleOwner, ProfileStateObserver(this, 1))
        viewModel.errorEvent.observe(viewLifecycleOwner, ProfileStateObserver(this, 2))
        viewModel.emailChanged.observe(viewLifecycleOwner, ProfileStateObserver(this, 3))

        setHasOptionsMenu(true)

        // Focus starts on the hint text rather than on the input field.
        emailConfirmText.requestFocus()

        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base handling always runs first, and its result is returned whichever branch
        // follows.
        val result = super.onOptionsItemSelected(item)
        if (item.itemId== android.R.id.home) {
            try {
                val imm: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus is null when nothing has focus, which makes !! throw; the catch
                // keeps that from stopping the back handling below.
                imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
            } catch (e: Exception) { }

            (requireParentFragment() as ProfileFragment).handleBackPress()

        } else {
            // Any other menu item acts like the keyboard's done key, which the editor listener
            // above turns into a submit.
            editEmail.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        return result
    }
}
