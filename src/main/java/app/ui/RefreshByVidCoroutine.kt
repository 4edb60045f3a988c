package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.VirtualCardViewModel

/**
 * Refreshes one virtual card given by its vid: the vid's card number goes through the same
 * refresh as a refresh by number. An unknown vid (no number) does nothing.
 */
class RefreshByVidCoroutine(
    private val viewModel: VirtualCardViewModel,
    private val vid: String,
    continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val number = try {
            viewModel.cityExport.virtualCipurseCardWorker.getCardNumber(vid)
        } catch (_: Exception) {
            return
        }
        if (number.isEmpty()) return
        scope.refreshVirtualCard(viewModel, number)
    }
}
