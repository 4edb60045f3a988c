/*
 * Holds one info document's title, body and loading flag as LiveData, and starts the load of its
 * texts through an extension loader in the view-model scope.
 */
package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.loadInfo as loadInfoTexts

class InfoViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val info = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean?>(false)
    val title = MutableLiveData<String?>("")
    val body = MutableLiveData<String?>("")

    fun loadInfo() {
        val scope = this.viewModelScope
        // The launch is cancelled when the view model is cleared; calling loadInfo again starts a
        // second load beside any that is still running.
        scope.launch { this@InfoViewModel.loadInfoTexts() }
    }

    companion object {
        /** Keys of the offer and privacy-policy documents the drawer opens. */
        const val FLAG_OFFER = "docPublic"
        const val FLAG_DOCUMENTS = "docConfidentiality"
    }
}
