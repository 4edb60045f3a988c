package metrics

import dispatch.TaskDispatchers
import filedatastore.internal.DispatchFunction
import reactive.subscribeWith
import ru.rustore.sdk.metrics.MetricsEvent
import tasks.CallableSource
import tasks.SubscribeOnSource

/**
 * Stores metrics events in [storage] and has [worker] process them; the first event also schedules
 * the periodic sending job.
 */
class MetricsClient(
    @JvmField val config: MetricsConfig,
    @JvmField val storage: StorageLayer,
    @JvmField val worker: MetricsWorker,
) {
    /** Set once the first event has started the worker and scheduled the job. */
    @JvmField
    @Volatile
    var initialized: Boolean = false

    /** Stores the event on the background dispatcher; a failure is logged, not thrown. */
    fun sendMetricsEvent(event: MetricsEvent) {
        val source = CallableSource(DispatchFunction(9, this, event))
        val dispatcher = TaskDispatchers.backgroundDispatcher.value
        subscribeWith(SubscribeOnSource(source, dispatcher), MetricsCallback(this, 0), MetricsCallback(this, 1))
    }
}
