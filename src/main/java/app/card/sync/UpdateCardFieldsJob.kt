/*
 * Asks the card worker which requested fields are missing and fetches each one in its own
 * coroutine in the caller's scope. It waits for all of them and passes the results back to the
 * worker as PCardInfoField entries.
 */
package app.card.sync

import app.collections.CollectionUtils
import a.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope
import appupdate.AwaitAll
import ru.cyvezo.transport.api.models.card.CardFieldResponseData
import ru.cyvezo.transport.virtualcard.PCardInfoField
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker

/** Fetches the card's missing fields concurrently and hands them to the card worker. Failures are ignored. */
class UpdateCardFieldsJob(
    private val context: VirtualCardRepository,
    private val fieldNames: List<String>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val worker: VirtualCipurseCardWorker = context.cardWorker
        try {
            // A null answer becomes an empty list, so no coroutines are launched.
            val missingFields = worker.checkMissingFields(fieldNames).orEmpty()

            val deferreds = missingFields.map { field ->
                CoroutineLauncher.launchAsync(scope, CardHelperCoroutine(context, field))
            }

            val results = AwaitAll.awaitAll(deferreds)

            // Each response becomes a field built from its label and name.
            val updatedFields = CollectionUtils.toArrayList(results).map { data: CardFieldResponseData ->
                PCardInfoField(data.label, data.name)
            }

            // Any exception from the steps above is caught and dropped, so the worker is not
            // updated when the failure happens before this call.
            worker.updateFields(updatedFields)
        } catch (e: Exception) {
        }
    }
}
