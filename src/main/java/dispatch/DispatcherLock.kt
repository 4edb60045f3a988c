package dispatch

/** Lock shared by the dispatcher holders. */
object DispatcherLock {
    @JvmField
    val lock = Any()
}
