package events

/** The producer side of a callbackFlow of plain signals: each Unit sent is one event. */
typealias SignalOwner = kotlinx.coroutines.channels.ProducerScope<Unit>
