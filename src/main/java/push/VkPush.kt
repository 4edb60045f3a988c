package push

import logging.LoggerFactory

/** The push client SDK's process-wide set-up, as the app gave it; null until the app sets it. */
object VkPush {
    @Volatile
    @JvmStatic
    var provider: Settings? = null

    /** What the app configures: [loggingFactory] makes the SDK's loggers (null: the default logger). */
    class Settings(val loggingFactory: LoggerFactory?)
}
