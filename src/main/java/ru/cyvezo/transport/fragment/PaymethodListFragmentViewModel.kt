/*
 * Holds the payment card list and selection and starts loading them as soon as the ViewModel is
 * built, which is why isLoading starts true.
 */
package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import a.CoroutineLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.PaymethodListLoadCoroutine
import ru.cyvezo.transport.WorkerRegistry

class PaymethodListFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val cards = MutableLiveData<Any?>()
    @JvmField val selectedCard = MutableLiveData<Any?>()
    @JvmField val isLoading = MutableLiveData(true)

    init {
        val scope = viewModelScope
        val coroutine = PaymethodListLoadCoroutine(this, true)
        // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared.
        scope.launch { coroutine.load(this) }
    }
}
