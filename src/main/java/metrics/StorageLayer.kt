package metrics

/** One layer of the metrics event storage; [delegate] is the layer below it. */
class StorageLayer(@JvmField val delegate: Any)
