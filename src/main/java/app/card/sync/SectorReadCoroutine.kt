package app.card.sync

import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardOperationItem

/**
 * Collects the operations the card's sectors offer, from their check results. The operations
 * worker is what the caller hands on; the offers already come with the check results.
 */
class SectorReadCoroutine(private val results: List<Any?>, worker: OperationsHolder) {
    suspend fun read(): List<CardOperationItem> =
        results.filterIsInstance<CardCheckResult>().flatMap { it.options?.availableOperations.orEmpty() }
}
