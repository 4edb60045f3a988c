package app.tracking

/** WorkManager's tracker of one constraint's state (network, battery, storage...). */
typealias TrackerHandle = androidx.work.impl.constraints.trackers.ConstraintTracker<Any?>
