package ru.cyvezo.transport.fragment

import app.ui.FaqVisibilityJob
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class FaqFragmentViewModel(cityExport: WorkerRegistry) : ViewModel() {

    val selectedTab = MutableLiveData<Int>(8)

    init {
        // The job runs in viewModelScope and is cancelled when the view model is cleared.
        viewModelScope.launch(block = FaqVisibilityJob(this, null))
    }
}
