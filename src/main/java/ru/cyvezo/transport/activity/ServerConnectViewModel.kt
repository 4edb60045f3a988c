package ru.cyvezo.transport.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import ru.cyvezo.transport.WorkerRegistry

@HiltViewModel
class ServerConnectViewModel @Inject constructor(val cityExport: WorkerRegistry) :
    ViewModel() {
    /**
     * Starts as false; the nullable type also allows null as a third state.
     */
    @JvmField
    val connectionState = MutableLiveData<Boolean?>(false)
    var connecting = false
    @JvmField
    var retryEnabled = true

    /** Shown as the no-connection sheet while true. */
    val noConnection = MutableLiveData<Boolean>(false)

    /** Checks are skipped while the screen is paused. */
    var paused: Boolean
        get() = connecting
        set(value) { connecting = value }

    /** The poll loop runs while this is set; cleared once the server answers. */
    var checking: Boolean
        get() = retryEnabled
        set(value) { retryEnabled = value }

    suspend fun startPolling() = app.main.ServerConnectPoller(this).poll()
}
