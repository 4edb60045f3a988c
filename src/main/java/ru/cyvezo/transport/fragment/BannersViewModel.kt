/*
 * Holds a banner list and a loading flag for a screen. loadBanners runs LoadBannersJob on
 * viewModelScope and hands it this view model.
 */
package ru.cyvezo.transport.fragment

import app.ui.LoadBannersJob
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.banner.Banner

class BannersViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val banners = MutableLiveData<List<Banner>>(emptyList())

    val loading = MutableLiveData<Boolean>(false)
    /**
     * This is an alias of loading, not a separate value.
     */
    val isLoading: MutableLiveData<Boolean> get() = loading

    fun loadBanners() {
        viewModelScope.launch(block = LoadBannersJob(this))
    }

}
