package app.listeners

/** WorkManager's listener of a constraint tracker's state. */
typealias StateListener = androidx.work.impl.constraints.ConstraintListener<Any?>
