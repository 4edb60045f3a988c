package review.remote

/** Supplies the settings the review SDK's store client is configured with, by key. */
interface CallbackProvider {
    fun get(key: String): Any?
}
