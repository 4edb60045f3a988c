package coroutine

/**
 * Registers this app for test pushes; token is the current test push token, null before the first one.
 * The loads are the suspend functions whose frames are LoaderBContinuation and LoaderCContinuation.
 */
abstract class SuspendingLoader(@Volatile var token: String? = null) {
    abstract suspend fun loadFor(key: Any?): Any?

    abstract suspend fun load(): Any?
}
