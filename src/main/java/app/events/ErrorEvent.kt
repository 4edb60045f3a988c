package app.events

/** Screens name the same error event ErrorEvent. */
typealias ErrorEvent = CardActionEvent
