package app.ui

/** The virtual card screen, under the name its helper classes use. */
typealias VirtualCardFragment2 = VirtualCardFragment
