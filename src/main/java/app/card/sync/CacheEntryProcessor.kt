package app.card.sync

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.card.CardState

/**
 * Processes a single cache entry by fetching its card state.
 */
internal class CacheEntryProcessor(
    private val owner: MapOperations,
    private val entry: Map.Entry<Any, Any>
) : suspend (CoroutineScope) -> CardState {

    override suspend fun invoke(scope: CoroutineScope): CardState = process()

    suspend fun process(): CardState {
        // The value must be a ByteArray and the key a Number, or the casts throw
        // ClassCastException.
        val cardUid = entry.value as ByteArray
        val sectorKey = (entry.key as Number).toInt()
        return owner.fetchCardState(cardUid, sectorKey)
    }
}
