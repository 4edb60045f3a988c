package constraints

/** A constraint tracker's listener set: changed under [lock]; tracking stops when it empties. */
abstract class ListenerTracker {
    @JvmField
    val lock = Any()

    @JvmField
    val listeners = LinkedHashSet<TrackerListener>()

    abstract fun stopTracking()
}
