package app.card.sync

import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Background sync of the given virtual cards: refreshes each card's status and, for an active
 * card (status 200) with sector sync enabled, runs the sector check so pending card images are
 * written. A failure on one card is logged and the next card is still synced. [onCardSynced]
 * gets each card with its new status.
 */
class CardSectorSyncJob(
    private val repository: VirtualCardRepository,
    private val onCardSynced: ((String, Int) -> Unit)?,
    private val cards: List<String>,
) {
    suspend fun run(scope: CoroutineScope) {
        for (vid in cards) {
            if (!scope.isActive) return
            try {
                val status = repository.refreshCardStatus(vid)
                if (status == 200 && FeatureFlags.isCardSyncEnabled()) {
                    checkCardResults(repository, vid)
                }
                onCardSynced?.invoke(vid, status)
            } catch (e: Exception) {
                AppUtils.logger.log("CardSectorSyncJob", "sync $vid failed: $e")
            }
        }
    }
}
