package ru.cyvezo.transport.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import ru.cyvezo.transport.WorkerRegistry

@HiltViewModel
class ServerConnectViewModel @Inject constructor(private val cityExport: WorkerRegistry) :
    ViewModel() {
    /**
     * Starts as false; the nullable type also allows null as a third state.
     */
    val connectionState = MutableLiveData<Boolean?>(false)
    private var connecting = false
    private var retryEnabled = true
}
