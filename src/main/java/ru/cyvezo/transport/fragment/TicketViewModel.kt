package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import a.CoroutineLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.TicketLoadJob
import ru.cyvezo.transport.WorkerRegistry

class TicketViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    companion object {
        /**
         * Ticket display modes; the values are fixed integers for comparison.
         */
        const val MODE_QR = 0
        const val MODE_NFC = 1
        const val MODE_BLE = 2
    }

    val selectedTicket = MutableLiveData<String?>(null)

    val errorMessage = MutableLiveData("")

    val events = MutableLiveData<Any>()

    val isLoading = MutableLiveData(false)

    /** Warning about the card's terms, shown by the home screen while it is resumed. */
    val cardTermsWarning = MutableLiveData<String?>()

    /**
     * Each call launches a new job in viewModelScope; earlier jobs are not cancelled here.
     */
    fun launchFlow(ticketId: Int, typeKey: String? = null, validPeriods: List<*>? = null) {
        lastRequest = Triple(ticketId, typeKey, validPeriods)
        viewModelScope.launch { TicketLoadJob(this@TicketViewModel, validPeriods?.map { it as String? }, ticketId, typeKey).run() }
    }

    /** The arguments of the last [launchFlow], replayed by [updateTicket]. */
    private var lastRequest: Triple<Int, String?, List<*>?>? = null

    /** Loads the last requested ticket again; does nothing before the first request. */
    suspend fun updateTicket() {
        val (ticketId, typeKey, validPeriods) = lastRequest ?: return
        TicketLoadJob(this, validPeriods?.map { it as String? }, ticketId, typeKey).run()
    }
}
