/*
 * Runs ContactsSync on the IO dispatcher and returns its commit result, or Unit if any exception
 * is thrown.
 */
package app.card.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactsSyncLauncher(private val repository: CompanyInfo) {
    suspend fun launch(): Any {
        return try {
            val lambda = ContactsSync(repository)
            withContext(Dispatchers.IO) { lambda.sync() }
        } catch (e: Exception) {
            // Ignore
            Unit
        }
    }
}
