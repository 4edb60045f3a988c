/*
 * Refreshes a VirtualCardViewModel's card data in one suspend call. It stamps the check and sync
 * times, optionally updates profile and colour info on the IO dispatcher, then builds a map of
 * card profiles by id and a map of card colours by colour id, overlays the view model's caches
 * onto them and publishes both. When App.mapEnabled is set, it also loads the profile list into
 * profileListState. The two stages sit in separate try blocks, so an exception in the first still
 * lets the second run, and a failed stage leaves its state unchanged.
 */
package app.ui

import app.card.sync.updateCardProfilesAndColorsInfo
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import kotlinx.coroutines.Dispatchers

class VirtualCardLoadContinuation(private val viewModel: VirtualCardViewModel) {
    suspend fun run() {
        // Both timestamps are set before any loading, so they advance even when every later step
        // throws.
        viewModel.lastCheckTime = System.currentTimeMillis()
        viewModel.lastSyncTime = System.currentTimeMillis()
        val currentSessionProvider = viewModel.cityExport
        try {
            if (App.mapEnabled) {
                val cardWorker = currentSessionProvider.cardWorker
                val cardSession = cardWorker.createCardSession()
                // run suspends until the update on Dispatchers.IO finishes, so the profiles read
                // next already include it.
                withContext(Dispatchers.IO) { cardSession.updateCardProfilesAndColorsInfo(this, true, null) }
            }
            val cardWorker2 = currentSessionProvider.cardWorker
            val cardWorkerSession = cardWorker2.createCardSession()
            val presentCardProfiles = cardWorkerSession.cardWorker.getPresentCardProfiles()
            val hashMap = HashMap<Int, CardProfile>()
            val hashMap2 = HashMap<Int, CardColor>()
            val it = presentCardProfiles.iterator()
            while (it.hasNext()) {
                val next = it.next()
                hashMap.put(next.id, next)
                val color = next.color
                // Profiles without a colour, or whose colour the worker returns as null, add
                // nothing to the colour map. Because that map is keyed by colour id, profiles 1
                // and 2 that share colour 5 give two profile entries but one colour entry.
                if (color != null) {
                    val cardColor = currentSessionProvider.virtualCipurseCardWorker.getCardColor(next.color.id)
                    if (cardColor != null) {
                        hashMap2.put(next.color.id, cardColor)
                    }
                }
            }
            // Locally cached profiles and colors take precedence over the loaded ones
            for (i in viewModel.colorCache.keys.iterator()) {
                val cardProfile = viewModel.colorCache[i]
                if (cardProfile != null) {
                    hashMap.put(i, cardProfile)
                }
            }
            for (key in viewModel.profileCache.keys.iterator()) {
                val cardColor2 = viewModel.profileCache[key]
                if (cardColor2 != null) {
                    hashMap2.put(key, cardColor2)
                }
            }
            // The cache overlay is finished before publishing, so observers receive a single
            // merged map rather than the loaded map followed by its overrides.
            viewModel.profilesState.setValue(hashMap)
            viewModel.priceState.value = hashMap2
        } catch (e: Exception) {
        }
        try {
            // Returning inside the try simply ends run when maps are disabled.
            if (!App.mapEnabled) {
                return
            }
            val liveData = viewModel.profileListState
            val session = currentSessionProvider.cardWorker.createCardSession()

            // A fresh session is created for this load rather than reusing the one from the first
            // stage.
            val cardProfiles = session.loadCardProfiles()
            liveData.value = cardProfiles
        } catch (e: Exception) {
        }
    }
}
