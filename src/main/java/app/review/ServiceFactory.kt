/*
 * Builds the values behind the Lazy slots of ReviewModule's map-based constructor, reading other
 * slots of the owning module. Case 0 takes the MetricsClient from CoreComponents. Case 2 builds
 * the repository from the scheduler and config slots, and case 1 combines that repository with the
 * session. Any other index creates the session from the overrides map.
 */
package app.review

import android.content.Context
import app.config.OverridesProvider
import app.core.CoreComponents
import app.metrics.MetricsClient
import push.core.BuildEnvironment
import kotlin.jvm.internal.Lambda

class ServiceFactory(
    val owner: ReviewModule, val caseIndex: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when(caseIndex) {
            0 -> {
                val context: Context = owner.context
                CoreComponents.getInstance(context).metricsClient
            }
            // Each slot is cast to Lazy, so the owner must come from a constructor that stored
            // Lazy values; plain objects from the ArrayList constructor would throw
            // ClassCastException here.
            1 -> ReviewComponents(
                    (owner.lazyNetwork as Lazy<*>).value as ReviewAnalyticsRepository,
                    (owner.lazyWorkManager as Lazy<*>).value as ReviewSession)
            2 -> ReviewAnalyticsRepository(
                    (owner.lazyScheduler as Lazy<*>).value as DatabaseProvider,
                    (owner.serializableConfig as Lazy<*>).value as MetricsClient)
            else -> ReviewSession(
                BuildEnvironment(16),
                OverridesProvider(owner.overrides as Map<*, *>, 11),
                BuildEnvironment(17))
        }
    }
}
