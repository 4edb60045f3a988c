package app.crash

/** Wraps an error that a completion callback received without a handler of its own. */
class ErrorWrapper(cause: Throwable?) :
    RuntimeException("The error was not handled by the completion callback: $cause", cause)
