package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.cardOperationCoroutine
import kotlinx.coroutines.launch
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.WorkerRegistry

class CardBalanceFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    /**
     * null means no balance yet, which is distinct from a balance of 0.
     */
    val balance = MutableLiveData<Int?>(null)

    /** The sector whose pending operation is to be shown (null: none); cardOperationCoroutine posts it. */
    val selectedOperationId: MutableLiveData<Int?> get() = balance

    /** A sector with a pending operation was opened: decide whether its operation is shown. */
    fun sectorClicked(cardNumber: String, sector: Int, operationInfo: SectorOperationInfo) {
        viewModelScope.launch { cardOperationCoroutine(operationInfo, this@CardBalanceFragmentViewModel, cardNumber, sector) }
    }
}
