package ru.cyvezo.transport.fragment

import C2.ServicesLoader
import app.coroutines.CoroutineLauncher
import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import d1.EmptyLists
import ru.cyvezo.transport.WorkerRegistry

class ServicesViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val serviceList = O_2<Any?>()
    /**
     * Starts as an empty list, never null, unlike serviceList.
     */
    @JvmField val services = O_2(EmptyLists.INSTANCE)
    @JvmField val isLoading = O_2(false)

    /**
     * Each call launches a separate load job in viewModelScope.
     */
    fun loadServices() {
        val scope = viewModelScope
        val coroutine = ServicesLoader(this, null)
        CoroutineLauncher.launch(scope, null, null, coroutine, 3)
    }
}
