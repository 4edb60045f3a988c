package app.card.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the public offer URL on the IO dispatcher; any exception is swallowed. */
class OfferLoadJob(
    private val repository: ContactsRepository
) {
    suspend fun load(): Any {
        return try {
            withContext(Dispatchers.IO) {
                OfferLoader(repository).load()
            }
        } catch (e: Exception) {
            // Unit on failure, as for the documents load.
            Unit
        }
    }
}
