package app.analytics2

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date patterns of the app. The server sends every date as "yyyyMMddHHmmss" (news, maps, banners,
 * trips, card and pay-method expiry; "00000000000000" and "19700101000000" mean no date), and the
 * caches store dates in the same form. Screens show dates in the Russian day-first forms below.
 *
 * The *Format() calls return a new SimpleDateFormat each time, as those are not thread-safe.
 */
object DateFormats {
    const val SERVER = "yyyyMMddHHmmss"
    const val DISPLAY_DATE = "dd.MM.yyyy"
    const val DISPLAY_DATE_TIME = "dd.MM.yyyy HH:mm"
    const val DISPLAY_TIME = "HH:mm"
    /** Bank card expiry as printed on the card. */
    const val DISPLAY_CARD_EXPIRY = "MM/yy"

    // Patterns of the server's dates, under the names the callers use.
    @JvmStatic fun pattern(): String = SERVER
    @JvmStatic fun datePattern(): String = SERVER
    @JvmStatic fun getDatePattern(): String = SERVER
    @JvmStatic fun dateTimePattern(): String = SERVER
    @JvmStatic fun serverPattern(): String = SERVER
    @JvmStatic fun apiPattern(): String = SERVER
    @JvmStatic fun newsDatePattern(): String = SERVER
    @JvmStatic fun jsonDatePattern(): String = SERVER
    @JvmStatic fun expDatePattern(): String = SERVER

    private fun format(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())

    // Parsers of the server's dates.
    @JvmStatic fun inputFormat(): SimpleDateFormat = format(SERVER)
    @JvmStatic fun serverFormat(): SimpleDateFormat = format(SERVER)
    @JvmStatic fun serverDateFormat(): SimpleDateFormat = format(SERVER)
    @JvmStatic fun expInputFormat(): SimpleDateFormat = format(SERVER)
    @JvmStatic fun f(): SimpleDateFormat = format(SERVER)

    // Display forms.
    @JvmStatic fun outputFormat(): SimpleDateFormat = format(DISPLAY_DATE_TIME)
    @JvmStatic fun dateTimeFormat(): SimpleDateFormat = format(DISPLAY_DATE_TIME)
    @JvmStatic fun b(): SimpleDateFormat = format(DISPLAY_DATE_TIME)
    @JvmStatic fun dateFormat(): SimpleDateFormat = format(DISPLAY_DATE)
    @JvmStatic fun timeFormat(): SimpleDateFormat = format(DISPLAY_TIME)
    @JvmStatic fun displayFormat(): SimpleDateFormat = format(DISPLAY_CARD_EXPIRY)
    @JvmStatic fun expOutputFormat(): SimpleDateFormat = format(DISPLAY_CARD_EXPIRY)

    /**
     * Reads [date] with [input] as UTC and writes it with [output] in the device zone; null, an
     * unparseable date or any other failure gives "".
     */
    @JvmStatic
    fun reformatDate(date: String?, input: DateFormat, output: DateFormat): String = try {
        val inFormat = input.clone() as DateFormat
        val outFormat = output.clone() as DateFormat
        inFormat.timeZone = java.util.TimeZone.getTimeZone("UTC")
        outFormat.timeZone = java.util.TimeZone.getDefault()
        outFormat.format(inFormat.parse(date!!)!!)
    } catch (e: Exception) {
        ""
    }
}
