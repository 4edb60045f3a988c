package app.analytics2

/** A server date-time as epoch milliseconds, -1 when it does not parse. */
fun String.millis(): Long = SecureSettings.parseDateToMillis(this)
