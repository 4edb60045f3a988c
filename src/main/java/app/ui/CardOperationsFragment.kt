package app.ui

/** The top-up operations list of a card, named so by the transport-card flows that open it. */
typealias CardOperationsFragment = CardOperationFragment
