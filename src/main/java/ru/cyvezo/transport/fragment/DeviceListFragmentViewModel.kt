/*
 * Holds the device list screen's state. At creation it starts loadDeviceList on viewModelScope,
 * passing the coroutine scope, this view model and true. scanning is already true before that load
 * runs.
 */
package ru.cyvezo.transport.fragment

import app.ui.loadDeviceList
import androidx.lifecycle.MutableLiveData
import app.events.CardActionEvent
import ru.cyvezo.transport.api.models.app.AppItem
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class DeviceListFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val devices = MutableLiveData<CardActionEvent?>()

    val status = MutableLiveData<List<AppItem>>()

    val scanning = MutableLiveData<Boolean>(true)

    init {
        viewModelScope.launch { loadDeviceList(this, this@DeviceListFragmentViewModel, true) }
    }

}
