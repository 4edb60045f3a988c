package app.metrics

/** The RuStore metrics client, under the package the review module names it in. */
typealias MetricsClient = metrics.MetricsClient
