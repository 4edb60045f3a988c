package app.ui

/** Screens of this package name the shared error event without an import. */
typealias CardActionEvent = app.events.CardActionEvent
