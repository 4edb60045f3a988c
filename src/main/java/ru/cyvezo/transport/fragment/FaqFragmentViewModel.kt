package ru.cyvezo.transport.fragment

import a.CoroutineLauncher
import app.ui.FaqVisibilityJob
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class FaqFragmentViewModel(cityExport: WorkerRegistry) : ViewModel() {

    @JvmField val selectedTab = MutableLiveData<Int>(8)
    /** The support button's visibility (View.VISIBLE or View.GONE), from the feedback flag. */
    @JvmField val supportVisibility = MutableLiveData<Int>(8)

    init {
        // The job runs in viewModelScope and is cancelled when the view model is cleared.
        CoroutineLauncher.launch(viewModelScope, null, null, FaqVisibilityJob(this, null), 3)
    }

    /** Selects a help tab (a MainTabs ordinal). */
    fun selectTab(tab: Int) {
        selectedTab.value = tab
    }
}
