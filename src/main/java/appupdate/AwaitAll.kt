package appupdate

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import bravifen.PreferenceStore
import java.util.regex.Matcher

/** Awaits every deferred of the list; the first failure cancels the wait and is rethrown. */
object AwaitAll {
    @JvmStatic
    suspend fun <T> awaitAll(deferreds: Collection<Deferred<T>>): List<T> = deferreds.awaitAll()

    /** The matcher's first match at or after from, or null; the result reads the match from the matcher. */
    @JvmStatic
    fun findMatch(matcher: Matcher, from: Int, input: String): PreferenceStore? =
        if (matcher.find(from)) PreferenceStore(matcher, input) else null
}
