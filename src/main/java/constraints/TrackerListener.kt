package constraints

/** Listener of a constraint tracker's state. */
typealias TrackerListener = androidx.work.impl.constraints.ConstraintListener<Any?>
