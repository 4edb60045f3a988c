package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutines.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.InfoLoader

class InfoViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val info = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean?>(false)
    val title = MutableLiveData<String?>("")
    val body = MutableLiveData<String?>("")

    /**
     * Each call launches a new InfoLoader in viewModelScope; clearing the view model cancels it.
     */
    fun loadInfo() {
        val scope = this.viewModelScope
        CoroutineLauncher.launch(scope, null, null, InfoLoader(this, null), 3)
    }
}
