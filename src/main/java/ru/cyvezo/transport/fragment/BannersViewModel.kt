package ru.cyvezo.transport.fragment

import app.ui.LoadBannersJob
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class BannersViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val banners = MutableLiveData<List<Any>>(emptyList())

    val loading = MutableLiveData<Boolean>(false)

    /**
     * Each call starts a new job in viewModelScope, which is cancelled on clear. Calls are not
     * deduplicated.
     */
    fun loadBanners() {
        viewModelScope.launch(block = LoadBannersJob(this))
    }

}
