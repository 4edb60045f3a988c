/*
 * Sets loadingLiveData to whether reading the favorite cards through the operations worker returns
 * anything. The read runs on the IO dispatcher. The flag is false when the feature flags disallow
 * it or when any step throws.
 */
package app.main

import app.analytics2.FeatureFlags
import app.card.sync.SectorReadCoroutine
import app.collections.CollectionUtils
import a.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.activity.SharedCardInfoViewModel

class CardOperationsChecker(
    private val model: SharedCardInfoViewModel
) {

    suspend fun check() {
        try {
            // Both flags must be true; if either is off, no read happens and false is published.
            model.loadingLiveData.setValue(
                if (!(FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase())) {
                    false
                } else {
                    val cardIndex = model.lastIndex
                    val blockedIndex = model.statusBlocked
                    val worker = model.cityExport.operationsWorker
                    val values = model.favoriteCardsMap.values
                    // When lastIndex equals statusBlocked, the favorites are passed as a plain
                    // list; otherwise a mutable copy goes through CoroutineLauncher.listFrom
                    // first.
                    val cards = if (cardIndex == blockedIndex) {
                        CollectionUtils.toList(values)
                    } else {
                        CoroutineLauncher.listFrom(CollectionUtils.toMutableList(values))
                    }
                    withContext(Dispatchers.IO) {
                        SectorReadCoroutine(cards, worker).read()
                    }.isNotEmpty()
                }
            )
        } catch (e: Exception) {
            model.loadingLiveData.setValue(false)
        }
    }
}
