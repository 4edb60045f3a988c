package app.ui

/** The warning panel states, under the name the card-screen helpers use. */
typealias ButtonVisibility = VirtualCardFragment.PanelState
