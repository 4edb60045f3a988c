package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.FaqLoader

class FaqViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val faqs = MutableLiveData<Any?>()
    val expandedFaqs = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean?>(false)

    /**
     * Each call launches a new FaqLoader in viewModelScope, so clearing the view model cancels it;
     * nothing here stops an earlier load.
     */
    fun loadFaq() {
        this@FaqViewModel.viewModelScope.launch { FaqLoader(this@FaqViewModel).load() }
    }
}
