package bravifen

/** WorkManager's constraint trackers (battery, storage, network). */
typealias TrackerSet = androidx.work.impl.constraints.trackers.Trackers
