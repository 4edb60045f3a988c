package channels

/** The channel a flow's values are sent to. */
typealias FragmentComponentEntryPoint = kotlinx.coroutines.channels.SendChannel<Any?>

/** Thrown by a send to a channel that was closed. */
typealias CancelSignal = kotlinx.coroutines.channels.ClosedSendChannelException

/** Takes each (Unit) signal of a flow. */
typealias ValueReceiver = androidx.core.util.Consumer<Unit>
