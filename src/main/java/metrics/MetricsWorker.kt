package metrics

/** Handles the events a metrics client has stored. */
fun interface MetricsWorker {
    fun process()
}
