/*
 * Builds a map from each configured card sector to whether that sector is available for the
 * current card, checking each one on the IO dispatcher. Only the finished map is stored in
 * cachedCards.
 */
package app.main

import app.analytics2.FeatureFlags
import app.card.sync.isSectorAvailable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.activity.SharedCardInfoViewModel

internal suspend fun SharedCardInfoViewModel.loadSectorCounts() {
    val map = HashMap<Int?, Boolean>()

    for (cardSector in FeatureFlags.getCardSector()) {
        val sector = cardSector.sector

        /* load sector, skip errors */
        val valid = try {
            val cc = cityExport.syncDBWorker
            val uid = stateNumber
            val se =  cardSector.sector

            val data = withContext(Dispatchers.IO){
                 cc.isSectorAvailable(uid, se)
            }
            data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }

        /* cache */
        map.put(sector, valid);
    }

    /* cache */
    cachedCards = map;
}
