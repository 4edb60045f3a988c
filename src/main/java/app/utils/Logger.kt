package app.utils

/** The debug logger the screens write through. */
typealias Logger = app.analytics2.Logger2
