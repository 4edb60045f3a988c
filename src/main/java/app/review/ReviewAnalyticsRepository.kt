/*
 * Holds a DatabaseProvider and a MetricsClient together as one immutable pair.
 */
package app.review

import app.metrics.MetricsClient

class ReviewAnalyticsRepository(
    val mapper: DatabaseProvider,
    val metricsClient: MetricsClient
)
