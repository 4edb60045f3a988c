package interceptor

/** Handles an error that reached a completion without its own handler; may rethrow it. */
interface Interceptor {
    fun intercept(error: ErrorWrapper): Any?
}
