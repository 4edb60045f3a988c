package app.card.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardFieldResponseData
import ru.cyvezo.transport.virtualcard.PCardInfoField

// Function: updateCardFields
// Summary: updateCardFields validates the requested field names, loads each field asynchronously, converts the responses into PCardInfoField values, and pushes them into the card worker.

suspend fun CoroutineScope.updateCardFields(worker: CardFieldSource, requestedFields: ArrayList<String>) {
    // Runs before any fetch is launched.
    worker.cardWorker.checkUnusedFields(requestedFields)
    val jobs = ArrayList<Deferred<CardFieldResponseData?>>()
    for (fieldName in requestedFields) {
        // Fetches run concurrently. If one fails, awaitAll throws and nothing is pushed.
        jobs.add(async { worker.fetchCardField(fieldName) })
    }
    // Null responses are dropped, and the remaining fields keep the requested order.
    val responses = jobs.awaitAll().filterNotNull()
    val fields = ArrayList<PCardInfoField>(responses.size)
    for (response in responses) {
        fields.add(PCardInfoField(response.label, response.name))
    }
    worker.cardWorker.updateFields(fields)
}
