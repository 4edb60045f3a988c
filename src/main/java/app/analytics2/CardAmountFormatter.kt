package app.analytics2

import android.content.Context

/**
 * Texts for card prices, periods and limits. Amounts come in kopecks, periods and limits in days,
 * ticket times in minutes.
 */
object CardAmountFormatter {

    @JvmStatic
    fun formatAmount(context: Context, kopecks: Int): String =
        AmountFormat.numberFormat.format(kopecks / 100.0) + " \u20BD"

    @JvmStatic
    fun formatPrice(context: Context, kopecks: Int): String = formatAmount(context, kopecks)

    @JvmStatic
    fun formatDays(context: Context, days: Int): String = if (days == 1) "1 day" else "$days days"

    @JvmStatic
    fun formatPeriod(context: Context, days: Int): String = formatDays(context, days)

    @JvmStatic
    fun formatLimit(context: Context, days: Int): String = formatDays(context, days)

    /** A negative time (none set) gives an empty text. */
    @JvmStatic
    fun formatTicketTime(context: Context, minutes: Int): String =
        if (minutes < 0) "" else if (minutes == 1) "1 minute" else "$minutes minutes"
}
