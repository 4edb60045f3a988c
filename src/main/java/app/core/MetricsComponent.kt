package app.core

import android.content.Context
import metrics.MetricsSender

/** The metrics SDK's parts, one set per process: the [sender] that stores and uploads events. */
class MetricsComponent private constructor(val sender: MetricsSender) {
    companion object {
        @Volatile
        private var instance: MetricsComponent? = null

        /** The process's component, made on first call from [context]'s application. */
        @JvmStatic
        fun create(context: Context): MetricsComponent =
            instance ?: synchronized(this) {
                instance ?: MetricsComponent(MetricsSender(context)).also { instance = it }
            }
    }
}
