package app.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import android.util.Log
import app.card.sync.updateCardProfilesAndColorsInfo
import app.card.sync.VirtualCardRepository
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import kotlinx.coroutines.Dispatchers

/**
 * Does nothing unless App.mapEnabled is set. It opens a card session and updates card profiles and
 * colors on the IO dispatcher. Then it starts VirtualCardRefreshCoroutine in the view model scope
 * and begins status polling. Cancellation is rethrown so the caller's cancellation still works;
 * any other exception is logged and swallowed.
 */
suspend fun loadVirtualCards(vm: VirtualCardViewModel) {
    try {
        if (!App.mapEnabled)
            return
        val sync = vm.cityExport.cardWorker.createCardSession()

        kotlinx.coroutines.withContext(Dispatchers.IO) { sync.updateCardProfilesAndColorsInfo(this, false, null) }
        vm.viewModelScope.launch { VirtualCardRefreshCoroutine(vm).run() }
        vm.startStatusPolling(true)

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("VirtualCards", "Failed to load virtual cards", e)
    }
}
