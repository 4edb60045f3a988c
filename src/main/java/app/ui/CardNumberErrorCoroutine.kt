/*
 * Builds the card-number error text from the feedback view model's cardNumberLengths and applies
 * it to numberInputLayout. An empty list gives the "ban list ok" message, and any entries give the
 * "found cards" message with those entries filled in.
 */
package app.ui

import ru.cyvezo.transport.R

class CardNumberErrorCoroutine(
    private val receiver: ActivityBoundFragmentA,
    private val showInlineError: Boolean,
) {

    fun update() {
        val feedback = receiver.feedbackViewModel().cardNumberLengths
        val restricted: Boolean = feedback.isNotEmpty()

        val errorMsg = if (restricted) {
            val invalidCards = feedback.joinToString(", ")
                .trim()
            val newLine: String = receiver.getString(R.string.one_card_only_on_ban_list_error)
            receiver.getString(R.string.found_cards_only_on_ban_list_error)
                .format(invalidCards.replace(",", "${newLine.trim()} ").trim())
        } else {
            receiver.getString(R.string.found_cards_ban_list_ok)
        }

        // When showInlineError is false, the error is cleared and error display is turned off.
        receiver.numberInputLayout.error = if (!showInlineError) null else errorMsg
        receiver.numberInputLayout.isErrorEnabled = showInlineError
    }
}
