/*
 * Builds the card-number error text from the accepted card lengths, then shows or hides it on the
 * input layout. When card mode 3 is supported, the description is also hidden while the error
 * shows.
 */
package app.ui

import android.view.View
import app.analytics2.FeatureFlags
import ru.cyvezo.transport.R

internal fun updateCardNumberError(
    fragment: CardNumberFragment,
    state: Int,
    showError: Boolean
) {
    fragment.pendingFlag = false
    val lenghts = FeatureFlags.getCardNumber()
    // State 1 always gives the shop-not-found text, whatever the lengths are.
    val errorMsg = if (state == 1) {
        fragment.getString(R.string.shop_not_found)
    } else if (lenghts.isNotEmpty()) {
        if (FeatureFlags.isCardMode3Supported()) {
            // Lengths from 16 to 19 are replaced by the nums_count text. For example, [8, 16, 19]
            // gives "8 " + and_sep + " " + nums_count.
            val filteredLengths = lenghts.filter { it < 16 || it > 19 }
            if (filteredLengths.isNotEmpty()) {
                String.format(
                    fragment.getString(R.string.err_card_mode_has_lengths),
                    filteredLengths.joinToString(", ", postfix = " ") + fragment.getString(R.string.and_sep) + " " + fragment.getString(R.string.nums_count)
                )
            } else {
                String.format(
                    fragment.getString(R.string.err_card_mode_has_lengths),
                    fragment.getString(R.string.nums_count)
                )
            }
        } else {
            // Each comma is replaced by the trimmed and_sep plus a space. For example, [10, 12]
            // gives "10" + and_sep + two spaces + "12".
            String.format(
                fragment.getString(R.string.err_card_mode_has_lengths),
                lenghts.joinToString(", ").trim()
                    .replace(",", fragment.getString(R.string.and_sep).trim() + " ").trim()
            )
        }
    } else {
        fragment.getString(R.string.err_card_mode)
    }
    fragment.cardNumberInputLayout.apply {
        error = if (showError) errorMsg else null
        isErrorEnabled = showError
    }
    if (FeatureFlags.isCardMode3Supported()) {
        fragment.cardNumberDescription.visibility = if (showError) View.GONE else View.VISIBLE
    }
}
