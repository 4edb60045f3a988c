/*
 * Runs an AboutCompanyLoader for the given key on the IO dispatcher and returns whatever load
 * produces, or Unit if any exception escapes.
 */
package app.card.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheClearer(
    private val repository: CompanyInfo,
    private val key: String
) {
    suspend fun clear(): Any {
        return try {
            val dispatcher = Dispatchers.IO
            val lambda = AboutCompanyLoader(repository, key)
            withContext(dispatcher) { lambda.load() }
        } catch (e: Exception) {
            // Ignore
            Unit
        }
    }
}
