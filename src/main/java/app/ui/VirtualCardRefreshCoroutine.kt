/*
 * Runs only when App.mapEnabled is set. The profiles are loaded through a card session from
 * cardWorker, cast to VirtualCardRepository.
 */
package app.ui

import app.card.sync.VirtualCardRepository
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import java.util.concurrent.TimeUnit

// Reloads the card profiles when the list is empty or older than 30 minutes.
class VirtualCardRefreshCoroutine(private val viewModel: VirtualCardViewModel) {

    suspend fun run() {
        try {
            if (!App.mapEnabled) return
            var state = viewModel
            val list = state.profileListState
            if (list.value.isNullOrEmpty() || System.currentTimeMillis() - state.lastCheckTime > TimeUnit.MINUTES.toMillis(30L)) {
                // The timestamp is set before loading, so after a failed load the next reload
                // waits 30 minutes unless the list is empty. Any exception is swallowed, leaving
                // the old list.
                state.lastCheckTime = System.currentTimeMillis()
                val service = state.cityExport.cardWorker
                val holder = service.createCardSession()
                val profiles = (holder as VirtualCardRepository).loadCardProfiles()
                list.value = profiles
            }
        } catch (e: Exception) {
        }
    }
}
