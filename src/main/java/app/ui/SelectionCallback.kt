/*
 * Handles a string picked in a FeedbackFragment selector. Mode 0 writes it to the theme field and
 * any other mode writes it to the card number field and sets photoSelected. Each branch then
 * dismisses its own dialog.
 */
package app.ui

import ru.cyvezo.transport.R

// mode 0 handles the picked theme, any other value the picked card number
class SelectionCallback(
    private val fragment: FeedbackFragment,
    private val mode: Int,
) : Function1<String, Unit> {
    override fun invoke(data: String) {
        when (mode) {
            0 -> {
                val feedbackFragment = fragment
                feedbackFragment.editTheme.setText(data)

                val viewModel = feedbackFragment.feedbackViewModel()
                val message = feedbackFragment.requireContext().getString(R.string.mdmv_other)

                // Any pick other than the localized mdmv_other string marks the message invalid,
                // while that string leaves isMessageValid unchanged.
                if (data != message) {
                    viewModel.isMessageValid.value = false
                }

                feedbackFragment.cardSelectorDialog?.dismiss()
            }
            else -> {
                val feedbackFragment = fragment
                feedbackFragment.photoSelected = true
                feedbackFragment.editCardNumber.setText(data)
                feedbackFragment.pendingDialog?.dismiss()
            }
        }
    }
}
