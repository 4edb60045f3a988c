package app.core

import android.content.Context
import metrics.MetricsClient
import metrics.MetricsConfig
import metrics.MetricsDatabase
import metrics.MetricsWorker
import metrics.StorageLayer

/**
 * The process's metrics client: it stores events in the metrics event table, and the process's
 * [MetricsComponent] sender uploads them.
 */
class CoreComponents private constructor(val metricsClient: MetricsClient) {
    companion object {
        @Volatile
        private var instance: CoreComponents? = null

        @JvmStatic
        fun getInstance(context: Context): CoreComponents =
            instance ?: synchronized(this) {
                instance ?: run {
                    val app = context.applicationContext ?: context
                    val sender = MetricsComponent.create(app).sender
                    val database = MetricsDatabase(sender.databaseLazy)
                    CoreComponents(MetricsClient(MetricsConfig(app), StorageLayer(StorageLayer(database)), MetricsWorker { sender.process() }))
                }.also { instance = it }
            }
    }
}
