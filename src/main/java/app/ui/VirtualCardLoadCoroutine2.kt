package app.ui

import a.CoroutineLauncher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class VirtualCardLoadCoroutine2(val viewModel: VirtualCardViewModel, val mockCards: Boolean) {
    suspend fun load(scope: CoroutineScope) {
        VirtualCardViewModel.pollStatus(viewModel)
        // Cancels and joins the previous refresh job, so only one runs at a time. Outside mock
        // mode it then waits statusTimeoutMs. Failures other than cancellation are ignored, so a
        // new job still launches.
        try {
            viewModel.selectedCard?.let {
                it.cancel(null)
                it.join()
            }
            if(!mockCards) {
                try {
                    delay(viewModel.statusTimeoutMs)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
            }
        } catch (f : Exception){ if (f is CancellationException) throw f }
        viewModel.selectedCard = viewModel.viewModelScope.launch { VirtualCardRefresher(viewModel, mockCards).refresh() }
    }
}
