package a

/** Builds the artificial stack frame that marks a coroutine boundary in debug stack traces. */
object a_2 {
    @JvmStatic
    fun a(message: String, exception: Throwable): StackTraceElement {
        val top = exception.stackTrace.firstOrNull()
        return StackTraceElement("\b\b\b($message", "\b", top?.fileName, top?.lineNumber ?: -1)
    }
}
