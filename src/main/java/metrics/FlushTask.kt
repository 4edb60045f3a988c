package metrics

/** A metrics client whose worker processes the stored events. */
typealias FlushTask = MetricsClient
