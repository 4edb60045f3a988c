package app.main

/** The transport-card tab host; its child screens call CardOperationFragment by this name. */
typealias TransportCardFragment = CardOperationFragment
