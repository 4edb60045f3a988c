package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.FaqLoader
import ru.cyvezo.transport.api.models.faq.Faq

class FaqViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val faqs = MutableLiveData<List<Faq>>()
    /** Positions of the entries to show expanded (set from outside the list, e.g. a deep link). */
    val expandedFaqs = MutableLiveData<List<Int>>()
    val isLoading = MutableLiveData<Boolean?>(false)

    /**
     * Each call launches a new FaqLoader in viewModelScope, so clearing the view model cancels it;
     * nothing here stops an earlier load.
     */
    fun loadFaq() {
        this@FaqViewModel.viewModelScope.launch { FaqLoader(this@FaqViewModel).load() }
    }
}
