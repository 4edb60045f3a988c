package app.card.sync

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Starts four loads concurrently, joins the first one and then awaits the other three in order.
 */
class ParallelLoadJob(
    private val repository: ContactsRepository,
    private val query: String
) {
    suspend fun load() {
        coroutineScope {
            val profileJob = async { OfferLoadJob(repository).load() }
            val documentsJob = async { DocumentsLoadJob(repository).load() }
            val newsJob = async { CacheClearer(repository, query).clear() }
            val contactsJob = async { ContactsSyncLauncher(repository).launch() }
            // join only waits for the job, while await also rethrows its failure; within
            // coroutineScope any failed child cancels the rest anyway.
            profileJob.join()
            documentsJob.await()
            newsJob.await()
            contactsJob.await()
        }
    }
}
