/*
 * Counts down three minutes in one-second ticks and writes m:ss into the fragment's date view.
 * Along the way it calls the shared view model's reset each time the remaining time reaches the
 * bucket held in minuteCounter. On finish it shows 0:00, switches the operation text to a string
 * resource and resets once more.
 */
package app.ui

import android.os.CountDownTimer
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit
import ru.cyvezo.transport.R

/**
 * Анонимный класс таймера обратного отсчета.
 */
class CountdownTimer(
    private val minuteCounter: Ref.LongRef,
    private val fragment: CardCreatedFragment
) : CountDownTimer(180000L, 1000L) {
    override fun onFinish() {
        // The view update and the reset sit in separate try blocks, so a failure writing the views
        // still lets the reset run.
        try {
            fragment.dateView.setText("0:00")
            fragment.operationView.setText(fragment.getString(R.string.sber_issued))
        } catch (e: Exception) {
            // Игнорируем ошибку
        }

        try {
            fragment.requireSharedViewModel().reset()
        } catch (e: Exception) {
            // Игнорируем ошибку
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // Сброс выполняется один раз на каждый 12-секундный интервал
        val i = millisUntilFinished / 12000
        val ref = minuteCounter
        // The check is equality on the 12-second bucket. With element 14, a tick at 179000 ms
        // gives 14, so reset runs and element drops to 13; the next reset waits for the bucket to
        // reach 13.
        if (i == ref.element) {
            ref.element--
            fragment.requireSharedViewModel().reset()
        }
        // The minutes shown are the minutes left after whole hours, and the seconds are those left
        // after whole minutes; 95000 ms gives 1 and 35, shown as 1:35.
        val formatted = String.format(
            "%01d:%02d", *arrayOf<Any?>(
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.MINUTES.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        millisUntilFinished
                    )
                ), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
            )
        )
        fragment.dateView.setText(formatted)
    }
}
