/*
 * Cleans what the user types into the amount field and keeps the linked seekbar and hint styling
 * in step with it. On each change the text is normalised: commas become dots, only one dot is kept
 * and at most two decimals survive. The result is read as a whole number of kopecks and compared
 * with the fragment's minAmount and maxAmount. Above the range the field is overwritten with the
 * formatted maximum; below it the description turns red; inside it the seekbar position is
 * recomputed. Each rewrite of the field detaches this watcher first and reattaches it afterwards,
 * so setText does not call onTextChanged again.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.core.AppHelper
import app.compat.ActivityLauncher
import java.text.DecimalFormat
import kotlin.math.roundToInt
import ru.cyvezo.transport.R

class AmountTextWatcher(val amountViews: CardAmountFragment, val format: DecimalFormat) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * start, before and count are reused below to put the cursor back after the field is
     * rewritten; any exception other than a parse error ends in the empty outer catch and leaves
     * the field as typed.
     */
    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        try {
            var amount = charSequence.toString().replace(",", ".")
            var rubAmount = ""
            var kopAmount = "00"
            // Keep only the first decimal point, dropping every later one
            while (amount.indexOf(".") != amount.lastIndexOf(".")) {

                // Example: "1.2.3" gives fraction "2.3", then "23", and amount becomes "1.23".
                var fraction = amount.substring(amount.indexOf(".") + 1)
                fraction = fraction.replace(".", "")
                amount = amount.substring(0, amount.indexOf(".") + 1) + fraction
            }

            // A lone dot is cleared so that a later setText writes an empty field rather than ".";
            // it would count as 0 either way.
            if (amount.contains(".") && amount.length == 1) {
                amount = ""
            }

            try {
                if (amount.contains(".")) {
                    // A trailing dot, as in "12.", skips this block and keeps kopAmount "00", so
                    // the value counts as 1200.
                    if (amount.indexOf(".") < amount.length - 1) {
                        // Extra decimals are cut, not rounded: "3.456" becomes "3.45".
                        if (amount.indexOf(".") < amount.length - 3) {
                            amount = amount.substring(0, amount.indexOf(".") + 3)
                        }
                        kopAmount = amount.substring(amount.indexOf(".") + 1)
                        if (kopAmount.length > 2) {
                            kopAmount = kopAmount.substring(0, 2)
                        } else if (kopAmount.length == 1) {
                            // A single decimal digit means tenths: "12.5" gives kopAmount "50" and
                            // intAmount 1250.
                            kopAmount += "0"
                        }
                    }
                    if (amount.indexOf(".") > 0) {
                        rubAmount = amount.substring(0, amount.indexOf("."))
                    } else {
                        rubAmount = "0"
                    }
                } else {
                    rubAmount = amount
                }

                // Concatenating rubles and kopecks yields kopecks, and an empty field gives "00",
                // or 0; a non-digit or a value past Int range throws NumberFormatException.
                val intAmount = (rubAmount + kopAmount).toInt()

                // Once the amount is marked ready, parsing still runs but no view is touched.
                if (amountViews.isAmountReady) {
                    return
                }

                // The upper bound is inclusive, so an amount equal to maxAmount is also replaced
                // by the formatted maximum.
                if (intAmount >= amountViews.maxAmount) {
                    amountViews.addText.visibility = View.VISIBLE
                    val context = AppHelper.getAppContext()
                    val colorInt = ActivityLauncher.getColor(context, R.color.text_gray)
                    amountViews.amountDescription.setTextColor(colorInt)

                    amountViews.seekbar.progress = amountViews.seekbar.max

                    amountViews.amountEditText.removeTextChangedListener(this)
                    // maxAmount is in kopecks, so dividing by 100f gives the ruble value passed to
                    // format, and the cursor then goes to the end.
                    amountViews.amountEditText.setText(format.format(amountViews.maxAmount / 100f))
                    amountViews.amountEditText.setSelection(amountViews.amountEditText.length())
                    amountViews.amountEditText.addTextChangedListener(this)
                    return
                } else if (intAmount < amountViews.minAmount) {
                    amountViews.addText.visibility = View.INVISIBLE
                    val context = AppHelper.getAppContext()
                    val colorInt = ActivityLauncher.getColor(context, R.color.red_700)
                    amountViews.amountDescription.setTextColor(colorInt)

                    amountViews.amountEditText.removeTextChangedListener(this)
                    // The cleaned text, not the raw input, is written back, so commas and extra
                    // dots vanish even while the amount is too small.
                    amountViews.amountEditText.setText(amount)
                    // Cursor restore: negative coordinates send it to the end; after a deletion it
                    // goes to start, clamped to the length, or to 0; after an insertion it goes to
                    // start + count, or to the end if that passes the length.
                    if (start < 0 || count < 0 || before < 0) {
                        amountViews.amountEditText.setSelection(amountViews.amountEditText.length())
                    } else {
                        if (before > 0) {
                            if (start - before >= 0) {
                                amountViews.amountEditText.setSelection(minOf(start, amountViews.amountEditText.length()))
                            } else {
                                amountViews.amountEditText.setSelection(0)
                            }
                        } else {
                            if (start + count <= amountViews.amountEditText.length()) {
                                amountViews.amountEditText.setSelection(start + count)
                            } else {
                                amountViews.amountEditText.setSelection(amountViews.amountEditText.length())
                            }
                        }
                    }
                    amountViews.amountEditText.addTextChangedListener(this)

                    return
                } else {
                    val seekBarMax = amountViews.seekbar.max
                    val minRubles = amountViews.minAmount / 100
                    val maxRubles = amountViews.maxAmount / 100
                    // Integer division drops kopecks here, so 1299 kopecks counts as 12 rubles.
                    val rubles = intAmount / 100
                    val pivotProgress = (0.75f * seekBarMax.toFloat()).roundToInt()
                    val pivotAmount = amountViews.amountStep.toFloat()
                    // Piecewise scale: min..pivot fills the first 75 % of the bar, pivot..max the rest
                    val percentProgress: Int
                    if (rubles < pivotAmount) {
                        // Example with seekbar max 100, pivotProgress 75, minRubles 10 and
                        // amountStep 1000: rubles 505 gives 75·495/990 = 37.5, rounded to 38.
                        percentProgress = ((pivotProgress * minRubles - pivotProgress * rubles) / (minRubles - pivotAmount)).roundToInt()
                    } else {
                        // Continuing the example with maxRubles 5000: rubles 3000 gives (100·1000
                        // − 75·5000 − 25·3000)/(1000 − 5000) = 87.5, rounded to 88.
                        percentProgress = ((seekBarMax.toFloat() * pivotAmount - pivotProgress * maxRubles - (seekBarMax - pivotProgress) * rubles) / (pivotAmount - maxRubles)).roundToInt()
                    }
                    amountViews.seekbar.progress = percentProgress
                    amountViews.addText.visibility = View.VISIBLE
                    val context = AppHelper.getAppContext()
                    val colorInt = ActivityLauncher.getColor(context, R.color.text_gray)
                    amountViews.amountDescription.setTextColor(colorInt)
                    amountViews.amountEditText.removeTextChangedListener(this)
                    amountViews.amountEditText.setText(amount)
                    if (start < 0 || count < 0 || before < 0) {
                        amountViews.amountEditText.setSelection(amountViews.amountEditText.length())
                    } else {
                        if (before > 0) {
                            if (start - before >= 0) {
                                amountViews.amountEditText.setSelection(start)
                            } else {
                                amountViews.amountEditText.setSelection(0)
                            }
                        } else {
                            if (start + count <= amountViews.amountEditText.length()) {
                                amountViews.amountEditText.setSelection(start + count)
                            } else {
                                amountViews.amountEditText.setSelection(amountViews.amountEditText.length())
                            }
                        }
                    }
                    amountViews.amountEditText.addTextChangedListener(this)
                    return
                }

            } catch (nfEx: NumberFormatException) {
                // Unparseable text is left as typed and only flagged by hiding the hint and
                // reddening the description, unless the amount is already ready.
                if (!amountViews.isAmountReady) {
                    amountViews.addText.visibility = View.INVISIBLE
                    val context = AppHelper.getAppContext()
                    val colorInt = ActivityLauncher.getColor(context, R.color.red_700)
                    amountViews.amountDescription.setTextColor(colorInt)
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun afterTextChanged(editable: Editable?) {

    }
}
