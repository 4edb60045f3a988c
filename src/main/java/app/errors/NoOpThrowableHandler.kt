package app.errors

/**
 * Usable wherever a (Throwable) -> Unit callback is expected; every throwable is dropped.
 */
object NoOpThrowableHandler : (Throwable) -> Unit {
    // Ignores the error.
    override fun invoke(throwable: Throwable) {
    }
}
