package ru.cyvezo.transport.fragment

import app.coroutines.CoroutineLauncher
import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import C2.PaymethodListLoadCoroutine
import ru.cyvezo.transport.WorkerRegistry

class PaymethodListFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val cards = O_2<Any?>()
    @JvmField val selectedCard = O_2<Any?>()
    /**
     * Starts true because loading is launched in init.
     */
    @JvmField val isLoading = O_2(true)

    /**
     * Cards load once at construction; there is no method to reload them.
     */
    init {
        val scope = viewModelScope
        val coroutine = PaymethodListLoadCoroutine(this, true, null)
        CoroutineLauncher.launch(scope, null, null, coroutine, 3)
    }
}
