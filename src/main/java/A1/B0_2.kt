package A1

/** Short name of the multi-purpose runnable (kind, target, arg). */
typealias B0_2 = app.dispatch.UiTaskRunnable
