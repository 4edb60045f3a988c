package app.card.sync

import app.analytics2.AppState

/**
 * True when a sync record for this card number and sector is stored, under the same region value
 * saveSync writes.
 */
suspend fun SyncWriter.isSectorAvailable(number: String, sector: Int): Boolean =
    dao.getLastSyncTimeout(number, sector, AppState.userId).isNotEmpty()
