package appupdate

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

/** Awaits every deferred of the list; the first failure cancels the wait and is rethrown. */
object AwaitAll {
    @JvmStatic
    suspend fun <T> awaitAll(deferreds: Collection<Deferred<T>>): List<T> = deferreds.awaitAll()
}
