/*
 * Syncs global virtual cards and reloads the card list when it is empty, using renewState as a
 * busy flag.
 */
package app.ui

import app.card.sync.VirtualCardRepository
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class LoadVirtualCardAction(
    private val viewModel: VirtualCardViewModel
) {

    suspend operator fun invoke() {
        // Runs only when renewState is exactly false; null or true returns at once. A failed sync
        // clears the flag and skips the reload, and reload errors are ignored.
        if (viewModel.renewState.value != false) return

        viewModel.renewState.value = true

        try {
            val repo = viewModel.cityExport.cardWorker.createCardSession() as VirtualCardRepository
            repo.syncGlobalCards()
        } catch (e: Exception) {
            viewModel.renewState.value = false
            return
        }

        try {
            val currentState = viewModel.cardNumbersState.value
            if (currentState == null || currentState.isEmpty()) {
                viewModel.reloadAll(true)
            }
        } catch (e: Exception) {
        }

        viewModel.renewState.value = false
    }
}
