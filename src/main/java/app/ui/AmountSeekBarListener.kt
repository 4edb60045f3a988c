/*
 * Turns a seek bar position into an amount and writes it into the card amount field while the user
 * drags. The track maps piecewise linearly onto the amount range. The value is then snapped to a
 * step, clamped to the fragment's limits and shown through the given DecimalFormat. Touch start
 * and stop toggle fragment.isAmountReady, which gates that write.
 */
package app.ui

import android.view.View
import android.widget.SeekBar
import app.analytics2.AppUtils
import app.log.ErrorLogger
import ru.cyvezo.transport.App
import java.text.DecimalFormat

class AmountSeekBarListener(private val fragment: CardAmountFragment, private val format: DecimalFormat) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, byUser: Boolean) {

        // The fragment's limits are divided by 100 here, so minAmount and maxAmount are a
        // hundredth of the fragment's fields.
        val minAmount: Float = fragment.minAmount / 100.0f
        val maxAmount: Float = fragment.maxAmount / 100.0f
        val maxProgress: Int = seekBar.max

        AppUtils.logger.log("getAmountDependsOnProgress", "min=$minAmount|max=$maxAmount|progress=$progress|maxProgress=$maxProgress")

        val angle = Math.exp((progress / maxProgress).toDouble())
        AppUtils.logger.log("EXP", angle.toString())

        val k: Float = 0.75f
        val xx: Float = maxProgress * k
        val pgr = progress.toFloat()

        val yy: Float
        // The first 75% of the track runs linearly from minAmount to fragment.amountStep, and the
        // rest from amountStep to maxAmount; both branches give amountStep at pgr == xx. Example:
        // maxProgress 100, minAmount 1, amountStep 50 and progress 30 give yy = 49 * 30 / 75 + 1 =
        // 20.6.
        if (pgr < xx) {
            yy = (fragment.amountStep - minAmount) * pgr / xx + minAmount
        } else {
            val ua = (fragment.amountStep * maxProgress) - (xx * maxAmount)
            val ub = (fragment.amountStep - maxAmount) * pgr
            val uc = maxProgress - xx
             yy = (ua - ub)/uc
        }

        AppUtils.logger.log("AMOUNT_TEST", "NEW PROGRESS = $yy")

        var step: Float

        step = if (minAmount == 0f) {
            fragment.amountStep.toFloat() / 100
        } else {
            val d = fragment.minAmount / 1000
            if (d > 0) {
                fragment.minAmount / (d * 1000.0f)
            } else {
                minAmount
            }
        }

        // A zero step is replaced so the division below cannot divide by zero.
        if (step == 0f) {
            step = 100f
        }
        var correctAmount = yy / step

        if (correctAmount == 0f) {
            correctAmount += 1
        }

        // Values within one step of either end snap to that end. Otherwise the amount is cut to a
        // whole number, so 20.6 with step 1 becomes 20.
        correctAmount =
            if (yy - step <= 0f) {
                minAmount
            } else if (yy + step >= maxAmount) {
                maxAmount
            } else {
                val px = (correctAmount * step).toInt()
                if (px > 0) {
                    px.toFloat()
                } else {
                    if (maxAmount - minAmount >= 1f) {
                        1f
                    } else {
                        if (correctAmount * step > minAmount) maxAmount else minAmount
                    }
                }
            }
        // Привести значение к минимальной и максимальной сумме

        if (correctAmount < minAmount) correctAmount = minAmount
        if (correctAmount > maxAmount) correctAmount = maxAmount

        fragment.addText.visibility = View.VISIBLE
        ErrorLogger.setTextResource(fragment.amountDescription, App.getLockHolder().CARD_AMOUNT_DESCRIPTION)

        // The field is rewritten only between start and stop of a touch, so progress changes
        // outside a drag leave typed text alone.
        if (fragment.isAmountReady) {
            fragment.amountEditText.text.clear()
            fragment.amountEditText.append(format.format(correctAmount))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        fragment.isAmountReady = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        fragment.isAmountReady = false
    }
}
