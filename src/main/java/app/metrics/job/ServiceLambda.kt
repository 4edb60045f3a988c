/*
 * Deferred action on a metrics job service: selector 0 builds a MetricsComponent for it, and any
 * other value flushes the sender reached through c.
 */
package app.metrics.job

import app.core.MetricsComponent
import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService

class ServiceLambda(
    val service: SendMetricsEventJobService,
    val selector: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (selector) {
            0 -> return MetricsComponent.create(service)
            else -> {
                val sender = service.c.value.sender
                sender.flush()
                return Unit
            }
        }
    }
}
