package metrics

/** A pending upload of [worker]'s stored events (run by CaseDispatchSupplier kind 28). */
class FlushTask(val worker: MetricsSender)
