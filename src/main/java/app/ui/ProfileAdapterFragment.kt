package app.ui

/** The profile tab's virtual-card list screen. */
typealias ProfileAdapterFragment = VirtualCardsFragment
