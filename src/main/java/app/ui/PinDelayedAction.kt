package app.ui

/** The app-state step posted when a card animation starts. */
typealias PinDelayedAction = AppStateRunnable
