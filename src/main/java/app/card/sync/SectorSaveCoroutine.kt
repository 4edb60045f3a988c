/*
 * Saves one read sector, where the entry key is the sector number and the value is its data.
 */
package app.card.sync

suspend fun sectorSaveCoroutine(repo: MifareCardRepository, entry: Map.Entry<Int, ByteArray>) =
    repo.saveSector(repo.cardUid, entry.value, repo.cardId, entry.key)
