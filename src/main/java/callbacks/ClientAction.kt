package callbacks

/** The shared zero-argument callback; kind 28 makes a metrics client's worker process its stored events. */
typealias ClientAction = app.ui.CaseDispatchSupplier
