/*
 * Counts down in one-second ticks and writes the remaining time into the fragment's timerView.
 * When time runs out, the host activity switches to its default tab; if the fragment is no longer
 * attached or its activity is not a NewMainActivity, nothing happens.
 */
package app.ui

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit
import ru.cyvezo.transport.activity.NewMainActivity

class SessionTimer(val fragment: NfcCardFragment2, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {

    override fun onFinish() {
        try {
            (fragment.activity as NewMainActivity).selectDefaultTab()
        } catch (e: Exception) {
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        val formatted: String
        // With an hour or more left the text is H:M:S, for example 3,725,000 ms gives 1 hour,
        // 62−60=2 minutes and 3725−3720=5 seconds, so "01:02:05". A count of 100 hours or more
        // widens the first field past two digits.
        if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 0L) {
            val toHours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
            val timeUnit = TimeUnit.MINUTES
            formatted = String.format(
                "%02d:%02d:%02d",
                toHours,
                minutes - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - timeUnit.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            )
        } else {
            // Under an hour the hour term is 0, so 125,000 ms gives 2 minutes and 125−120=5
            // seconds, so "02:05".
            val minutes2 = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
            val timeUnit2 = TimeUnit.MINUTES
            formatted = String.format(
                "%02d:%02d",
                minutes2 - timeUnit2.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - timeUnit2.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            )
        }
        fragment.timerView.text = formatted
    }
}
