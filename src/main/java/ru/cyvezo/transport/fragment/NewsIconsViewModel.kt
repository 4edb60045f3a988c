package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.NewsIconsLoader

class NewsIconsViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val isLoading = MutableLiveData<Boolean?>(false)
    
    /**
     * Loads once on construction; the job is cancelled with viewModelScope when the view model is
     * cleared.
     */
    init {
        val scope = this.viewModelScope
        CoroutineLauncher.launch(scope, null, null, { NewsIconsLoader(this@NewsIconsViewModel).load() }, 3)
    }

    /** Re-checks for unread news; isLoading then tells the news icons which one to show. */
    suspend fun refreshNewsIcons() = NewsIconsLoader(this).load()
}
