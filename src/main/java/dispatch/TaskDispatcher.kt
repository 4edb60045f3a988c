package dispatch

/** Runs dispatch actions on the thread it stands for. */
typealias TaskDispatcher = Dispatcher2
