package coroutine

/** Registers this app for test pushes; token is the current test push token, null before the first one. */
open class SuspendingLoader(@Volatile var token: String? = null)
