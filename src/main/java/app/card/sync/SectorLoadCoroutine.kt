/*
 * Loads one sector's key using the card id and uid stored on the repository.
 */
package app.card.sync

suspend fun sectorLoadCoroutine(repo: MifareCardRepository, sector: Int) =
    repo.loadSectorKey(repo.cardId, repo.cardUid, sector)
