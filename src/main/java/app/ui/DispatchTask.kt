package app.ui

/** The scheduled remote config update task: TaskDispatcher on an updater. */
typealias DispatchTask = TaskDispatcher
