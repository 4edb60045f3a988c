/*
 * Holds the services screen's lists, loading flag and error event, and loads them through
 * ServicesLoader when asked.
 */
package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import app.ui.ServicesLoader
import a.CoroutineLauncher
import app.events.CardActionEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ru.cyvezo.transport.WorkerRegistry

class ServicesViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val serviceList = MutableLiveData<Any?>()
    @JvmField val services = MutableLiveData<List<Any?>>(emptyList())
    @JvmField val isLoading = MutableLiveData(false)
    /** Load failures for the screen; cleared right after posting. */
    @JvmField val errorEvent = MutableLiveData<CardActionEvent?>()

    /**
     * Each call launches its own ServicesLoader in viewModelScope; nothing here cancels an earlier
     * one.
     */
    fun loadServices() {
        val scope = viewModelScope
        val coroutine = ServicesLoader(this)
        scope.launch(block = coroutine)
    }
}
