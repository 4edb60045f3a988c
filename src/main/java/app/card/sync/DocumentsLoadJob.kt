package app.card.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the regulations URL on the IO dispatcher; any exception is swallowed. */
class DocumentsLoadJob(
    private val repository: ContactsRepository
) {
    suspend fun load(): Any {
        return try {
            withContext(Dispatchers.IO) {
                RegulationsLoader(repository).load()
            }
        } catch (e: Exception) {
            // Returns Unit rather than the loader's Boolean, so a caller cannot tell a stored url
            // from a failure.
            Unit
        }
    }
}
