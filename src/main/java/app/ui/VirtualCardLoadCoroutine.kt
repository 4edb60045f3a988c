package app.ui

import app.card.sync.SyncListener
import app.card.sync.UpdateCardProfilesContinuation
import app.card.sync.VirtualCardRepository
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel

suspend fun loadVirtualCards(vm: VirtualCardViewModel) {
    try {
        if (!App.mapEnabled)
            return
        val sync = vm.cityExport.cardWorker.createCardSession() as SyncListener

        a.b_2.H(A1.Q_2.c, UpdateCardProfilesContinuation(false, null, sync as VirtualCardRepository, null))
        a.b_2.v(androidx.lifecycle.j0_2.d(vm), null, null, IssueCardCoroutine(vm, null), 3)
        vm.startStatusPolling(true)

    } catch (e: Exception) {
    }
}
