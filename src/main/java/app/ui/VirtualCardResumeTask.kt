package app.ui

import app.sync.CardWorkNames
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import ru.cyvezo.transport.fragment.VirtualCardViewModel

/**
 * Waits until the view model is neither checking nor retrying, then resets the
 * request counter and moves the card to state 6. Failures are ignored.
 */
class VirtualCardResumeTask(private val model: VirtualCardViewModel) {

    suspend fun resume() {
        try {
            // Polls every 100 ms with no timeout; if either flag never clears, this loop never
            // ends and the state is never set.
            while (true) {
                if (!model.isCheckingStatus && !model.isRetrying) {
                    break
                }
                // Yield while waiting
                delay(100L)
            }
            model.requestCounter = 0
            model.setCardState(6, CardWorkNames.payCardsCheckName())
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
    }
}
