package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutines.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.FaqLoader

internal class FaqViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val faqs = MutableLiveData<Any?>()
    val expandedFaqs = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean?>(false)

    /**
     * Each call launches a new FaqLoader in viewModelScope, so clearing the view model cancels it;
     * nothing here stops an earlier load.
     */
    fun loadFaq() {
        CoroutineLauncher.launch(
            this@FaqViewModel.viewModelScope,
            null,
            null,
            FaqLoader(this@FaqViewModel, null),
            3
        )
    }
}
