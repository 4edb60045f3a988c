package app.analytics2

import android.app.Activity
import android.content.res.Resources
import android.location.Location
import java.util.Locale

object Logger2 {
    /**
     * Calls do nothing; tag and msg are discarded.
     */
    @JvmStatic
    fun log(logger: Any?, tag: String, msg: String) {}

    /** Same as log(logger, tag, msg) on this logger. */
    fun log(tag: String, msg: String) {}

    /** Debug line; discarded like log. */
    @JvmStatic
    fun d(logger: Any?, tag: String, msg: String) {}

    /** The MIFARE code's logger, which hands on to this one. */
    @JvmField val impl: Logger2Impl = Logger2Impl

    @JvmStatic
    fun dp(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /** Distance between two points: metres below 1 km, else kilometres with one decimal. */
    @JvmStatic
    fun formatDistance(from: Location?, to: Location?, activity: Activity?): String {
        if (from == null || to == null) return ""
        val metres = from.distanceTo(to)
        return if (metres < 1000f) "${Math.round(metres)} m" else String.format(Locale.getDefault(), "%.1f km", metres / 1000f)
    }
}
