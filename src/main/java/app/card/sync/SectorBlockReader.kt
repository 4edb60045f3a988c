/*
 * Reads card options for one sector by passing its stored arrays and the sector unchanged to the
 * field source.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.card.CardOptions

class SectorBlockReader(
    private val reader: CardFieldSource,
    private val key: ByteArray,
    private val iv: ByteArray,
    private val data: ByteArray,
    private val sector: Int,
) {
    suspend fun read(): CardOptions? = reader.getCardOptions(key, iv, data, sector)
}
