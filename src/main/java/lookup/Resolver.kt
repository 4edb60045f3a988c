package lookup

/** Resolves a value (for example a host package name) to a result, or to the failure met. */
interface Resolver {
    suspend fun resolve(value: String): Result<Any?>
}
