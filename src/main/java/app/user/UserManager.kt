package app.user

import app.analytics2.SecureSettings

/** The signed-in user's settings that the sync steps read: the region group and server dates. */
object UserManager {
    /** The selected region's group, which names the regional settings file. */
    fun getRegion(): Int = SecureSettings.getRegionGroup()

    /** A server date-time as epoch milliseconds, -1 when it does not parse. */
    fun parseDateToMillis(date: String): Long = SecureSettings.parseDateToMillis(date)
}
