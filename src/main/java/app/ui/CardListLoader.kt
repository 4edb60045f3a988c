/*
 * Builds the view model's map of regional virtual cards from stored ids, then loads card profiles
 * and splits them into pending, unlinked and active lists. The regional map is published to
 * regionalCardsFlow before profiles load, because the unlinked filter reads that flow back.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys

suspend fun VirtualCardViewModel.loadCardList() {
    val regioncvcmap = HashMap<String, CardListItem>()

    // Загружаем региональный набор VC и его детали (если доступны)
    val key = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.cardVersion)
    // The stored value is a pipe-joined id string, so "a|b" yields ids a and b; a missing value
    // gives an empty list and no lookups.
    val ids = App.lockHolder.getStringSetAccount(key, 0, "virtual-card-user-set", null)?.split("|") ?: emptyList()

    for (it in ArrayList<String>(ids)) {
        val info = try {
            cityExport.virtualCipurseCardWorker.getCardNumberInfo(it)
        } catch (_: Exception) { null }

        val num0 = info?.number
        // A null or empty number falls back to restore info, and an id where both lookups fail or
        // return nothing is left out of the map.
        val finalInfo = if (!num0.isNullOrEmpty()) {
            info
        } else {
            try {
                val res = cityExport.virtualCipurseCardWorker.getRestoreCardInfo(it)
                if (!res.isNullOrEmpty()) CardListItem(res, null) else null
            } catch (_: Exception) { null }
        }

        if (finalInfo != null) {
            regioncvcmap[it] = finalInfo
        }
    }


    val tempMap = regioncvcmap
    regionalCardsFlow.value = tempMap

    // If profile loading throws, the function returns early and the profile lists keep their
    // previous values.
    try {
        loadCardProfiles(false)
    } catch (e: Exception) {
        return
    }
    try {
        val pending = cardProfiles
        pendingCardList.value = pending
        val activeNumbers = (regionalCardsFlow.value ?: HashMap()).values.map { it.number }
        unlinkedCardList.value = pending.filterNot { it.number in activeNumbers }
        activeLinkedRegionalCard.value = if (FeatureFlags.isCardFlagEnabled()) {
            pending.filter { it.status == 200 }
        } else emptyList()

        refreshActivateAvailableProfiles()
    } catch (_: Exception) { /*ignore*/ }
}
