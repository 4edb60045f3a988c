/*
 * Clears cached sectors and keys, then reruns syncCard with the same arguments.
 */
package app.card.sync

internal suspend fun MapOperations.cacheRefresh(cardId: Int, sectorId: Int, fromTime: Int, toTime: Int) = let {
    sectors.clear()
    keys.clear()
    syncCard(cardId, sectorId, fromTime, toTime)
}
