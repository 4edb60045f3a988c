package completion

/** Completion callback of a task (null error on success). */
typealias CompletionCallback = app.tasks.CompleteListener
