package constraints

/** A constraint controller listening to [tracker]. */
interface TrackerController {
    val tracker: ListenerTracker
}
