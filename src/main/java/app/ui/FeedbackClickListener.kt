/*
 * Handles clicks on the feedback screen, picking a branch by the actionType fixed when each
 * listener is built. Type 1 cleans the email and message fields, hides the keyboard, reads every
 * field and the photo bytes from the fragment, and launches sendFeedback in the view model's
 * scope. Types 2, 3 and 4 return to the main screen, and 5 opens an item picker whose choice comes
 * back through FeedbackBottomSheetListener. Type 0 detaches the photo, and any other value opens
 * the card selector. All state lives in the fragment; the listener keeps only the fragment and the
 * type.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.FeedbackFragmentViewModel

class FeedbackClickListener(private val fragment: FeedbackFragment, private val actionType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionType) {
            1 -> {
                // Normalise the input fields before sending
                fragment.editEmail.setText(fragment.editEmail.text.toString().trim())
                // The trimmed and stripped text is written back into the fields, so both the
                // values read below and what the user sees are the cleaned ones.
                fragment.editMessage.setText(FeedbackFragmentViewModel.stripControlCharacters(fragment.editMessage.text.toString()))
                // Focus moves to the root view first; the window token used to hide the keyboard
                // is taken from whichever view then holds focus.
                fragment.root.requestFocus()

                // Hide the soft keyboard; failures are ignored
                try {
                    val imm = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // currentFocus!! throws when nothing has focus, and the empty catch turns
                    // that, like any other failure here, into leaving the keyboard as it is.
                    imm.hideSoftInputFromWindow(fragment.requireActivity().currentFocus!!.windowToken, 0)
                } catch (e: Exception) {
                }

                val viewModel = fragment.feedbackViewModel()
                // Every value is read on the click, before the coroutine starts, so edits made
                // while the send runs do not change what is sent.
                val message = fragment.editMessage.text.toString()
                val email = fragment.editEmail.text.toString()
                val cardNumber = fragment.editCardNumber.text.toString()
                val theme = fragment.editTheme.text.toString()
                val photo = fragment.photoBytes
                val context = fragment.requireContext()
                // The launch belongs to the view model's scope, so it is cancelled when that view
                // model is cleared, not when the fragment's view goes away.
                viewModel.viewModelScope.launch {
                    viewModel.sendFeedback(
                        theme,
                        context,
                        cardNumber,
                        email,
                        message,
                        photo
                    )
                }
            }

            2, 3 -> {
                // isPaused stops a second tap from opening the main screen again; it is set before
                // the call and is not reset in this class.
                if (!fragment.isPaused) {
                    fragment.isPaused = true
                    (fragment.activity as NewMainActivity).openMainScreen()
                }
            }

            // Unlike types 2 and 3, this branch neither checks nor sets isPaused.
            4 -> (fragment.activity as NewMainActivity).openMainScreen()

            5 -> {
                val textList = fragment.listItems
                val availableHeight = fragment.root.height
                val selector = ItemPickerDialogFragment(textList, availableHeight)
                // The picker is stored in the fragment's pendingDialog before it is shown, and its
                // result goes to a FeedbackBottomSheetListener built with type 1.
                fragment.pendingDialog = selector
                selector.callback = FeedbackBottomSheetListener(fragment, 1)
                selector.show(fragment.mFragmenManager, null)
            }

            0 -> {
                // Remove the attached photo and restore the "add photo" state
                fragment.photoBytes = null
                fragment.photoImage.visibility = View.VISIBLE
                fragment.photoPreview.visibility = View.INVISIBLE
                fragment.photoText.text = fragment.getString(R.string.desc_feedback_add_photo_chel)
                // The label's click is reset to the permission check, so attaching a new photo
                // starts again from that check.
                fragment.photoText.setOnClickListener { fragment.feedbackViewModel().checkPhotoPermission(fragment.requireActivity()) }
            }

            else -> fragment.showCardSelector(fragment.editTheme.text.toString())
        }
    }
}
