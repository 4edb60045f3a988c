package app.analytics2

/** The app's logger, for callers that reach it through a holder. */
object LogHolder {
    @JvmStatic val instance: Logger2 get() = AppUtils.logger
}
