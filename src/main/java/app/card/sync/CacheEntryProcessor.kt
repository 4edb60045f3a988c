package app.card.sync

/**
 * Processes a single cache entry by fetching its card state.
 */
internal class CacheEntryProcessor(
    private val owner: MapOperations,
    private val entry: Map.Entry<Any, Any>
) {

    suspend fun process(): Any? {
        // The value must be a ByteArray and the key a Number, or the casts throw
        // ClassCastException.
        val cardUid = entry.value as ByteArray
        val sectorKey = (entry.key as Number).toInt()
        return owner.fetchCardState(cardUid, sectorKey)
    }
}
