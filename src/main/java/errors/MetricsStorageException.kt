package errors

/** Storing a metrics event failed. */
class MetricsStorageException(message: String?, cause: Throwable?) : Exception(message, cause) {
    constructor(cause: Throwable) : this(cause.toString(), cause)
}
