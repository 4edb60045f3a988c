/*
 * Rebuilds the card profile and color maps that VirtualCardViewModel publishes. When allowed, it
 * first refreshes stored profile and color info. It then reads present profiles from a card
 * session, looks up each profile's color, lets cached entries override, and assigns both maps to
 * profilesState and priceState. Any exception is swallowed, and the previous state values stay as
 * they were.
 */
package app.ui

import app.card.sync.updateCardProfilesAndColorsInfo
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.TimeUnit
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile

internal suspend fun VirtualCardViewModel.loadCardProfiles(updateProfiles: Boolean) {
    try {
        // Profile updates are throttled to once per 15 minutes
        if (App.mapEnabled && (updateProfiles && System.currentTimeMillis() - this.lastSyncTime > TimeUnit.MINUTES.toMillis(0xFL))) {
            // The timestamp is set before the sync runs, so a failed sync still waits out the full
            // window before the next attempt.
            this.lastSyncTime = System.currentTimeMillis()
            // coroutineScope returns only after all work launched in the passed scope completes,
            // so the reads below see the refreshed data.
            coroutineScope { cityExport.cardWorker.createCardSession().updateCardProfilesAndColorsInfo(this, true, null) }
        }
        val priceCallback = this.cityExport.cardWorker.createCardSession()
        val profileList = priceCallback.cardWorker.getPresentCardProfiles()
        val profileMap = HashMap<Int, CardProfile>()
        val priceMap = HashMap<Int, CardColor>()

        for (profile in profileList) {
            profileMap[profile.id] = profile
            // Profiles without a color add no color entry, and colors that getCardColor cannot
            // find are skipped.
            if (profile.color != null) {
                val color = this.cityExport.virtualCipurseCardWorker.getCardColor(profile.color.id)
                if (color != null) {
                    priceMap[profile.color.id] = color
                }
            }
        }

        // Entries from colorCache go into profileMap and replace profiles with the same id;
        // profileCache entries go into priceMap in the same way.
        for (cacheKey in this.colorCache.keys) {
            val profile = this.colorCache[cacheKey]
            if (profile != null) {
                profileMap[cacheKey] = profile
            }
        }

        for (cacheKey in this.profileCache.keys) {
            val color = this.profileCache[cacheKey]
            if (color != null) {
                priceMap[cacheKey] = color
            }
        }

        // Both maps are published only after they are fully built, so an exception during building
        // leaves both states untouched.
        this.profilesState.value = profileMap
        this.priceState.value = priceMap
    } catch (_: Exception) {
    }
}
