/*
 * Implements Runnable so the update can run later. run() casts target to the type its kind expects
 * and uses visible as a show or hide flag. Any kind other than 0, 1 and 2 treats target as a View.
 */
package app.ui

import android.view.View
import com.google.android.material.internal.ViewUtils
import ru.cyvezo.transport.App
import java.util.regex.Pattern
import ru.cyvezo.transport.R

/** Updates the card-number error, hides a card message panel, or calls ViewUtils on a view, depending on kind. */
public class UiUpdateRunnable(
    public val kind: Int,
    public val target: Any,
    public val visible: Boolean
) : Runnable {
    public override fun run() {
        when (kind) {
            0 -> {
                val f = target as CardDetailsDialogFragment
                // Only an existing card with some input is checked for validity. New cards and
                // empty fields get the length hint or the plain prompt.
                val err = if (!f.isNew && f.cardNumberEditText.text.toString().length > 0) {
                    val input = f.cardNumberEditText.text.toString()
                    val regularExpression = "\\s+"
                    val pattern = Pattern.compile(regularExpression)
                    val replacement = ""
                    val input2 = input
                    // All whitespace is stripped before validation, so 4111 1111 1111 1111 is
                    // checked as 4111111111111111.
                    val output = pattern.matcher(input2).replaceAll(replacement)
                    if (f.isInvalidCardNumber(output)) {
                        f.getString(R.string.card_number_invalid)
                    } else {
                        val it = f.lengthsSet
                        if (it != null && !it.isEmpty()) {
                            val string = f.getString(R.string.card_number_length_format)
                            val string2 = it.joinToString(", ").trim()
                            // The allowed lengths are joined with commas, and each comma becomes
                            // the trimmed or-word plus a space. A set of 16 and 19 therefore reads
                            // as 16, the or-word, then 19, placed into the length format string.
                            val format = String.format(string, string2.replace(",", f.getString(R.string.card_number_length_or).trim() + " ").trim())
                            (format)
                        } else {
                            f.getString(R.string.card_number_enter)
                        }
                    }
                } else {
                    val it = f.lengthsSet
                    if (it != null && !it.isEmpty()) {
                        val string = f.getString(R.string.card_number_length_format)
                        val string2 = it.joinToString(", ").trim()
                        val format = String.format(string, string2.replace(",", f.getString(R.string.card_number_length_or).trim() + " ").trim())
                        (format)
                    } else {
                        f.getString(R.string.card_number_enter)
                    }
                }
                // The message is built even when hidden. When visible is false, the error is
                // cleared and disabled.
                f.cardNumberInputLayout.setError(if (!visible) null else err)
                f.cardNumberInputLayout.setErrorEnabled(visible)
            }
            1 -> {
                val f = target as VirtualCardFragment
                try {
                    // Nothing changes unless the panel is sliding down or already hidden. In that
                    // case the message view is hidden if present, and the state settles on HIDE.
                    if (f.panelState == PanelState.SLIDEDOWN || f.panelState == PanelState.HIDE) {
                        val it = f.cardMessageView
                        if (it != null) it.setVisibility(8)
                        f.panelState = PanelState.HIDE
                        // The balance button is shown only when visible is true and the company
                        // supports balance requests. Otherwise its visibility is left as it was.
                        if (visible && App.isCardBalanceRequestCompanySupported) {
                            f.buttonBalance.setVisibility(0)
                        }
                    }
                } catch (_: Exception) {}
            }
            2 -> {
                // Follows the same steps as kind 1 for VirtualCardFragment2, which tracks its
                // panel with ButtonVisibility values.
                val f = target as VirtualCardFragment2
                try {
                    if (f.panelState == ButtonVisibility.SLIDEDOWN || f.panelState == ButtonVisibility.HIDE) {
                        val it = f.cardMessageView
                        if (it != null) it.setVisibility(8)
                        f.panelState = ButtonVisibility.HIDE
                        if (visible && App.isCardBalanceRequestCompanySupported) {
                            f.buttonBalance.setVisibility(0)
                        }
                    }
                } catch (_: Exception) {}
            }
            else -> ViewUtils.showKeyboard(target as View, visible)
        }
    }
}
