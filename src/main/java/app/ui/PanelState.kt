package app.ui

/** The warning panel states of the virtual card screen. */
typealias PanelState = VirtualCardFragment.PanelState
