package app.ui

import app.card.sync.ParallelLoadJob
import app.analytics2.AppUtils
import app.errors.ErrorLogger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.InfoViewModel

suspend fun InfoViewModel.loadInfo() {
    var offer: String?
    var load: String?

    val isLoading = this.isLoading

    isLoading.value = true
    try {
        // Refresh only when App.mapEnabled; otherwise offer and documents are read from whatever
        // the worker already holds.
        if (App.mapEnabled) {
            val worker = this.cityExport.infoWorker
            val label = AppUtils.currentLanguage()
            withContext(Dispatchers.IO) {
                ParallelLoadJob(worker, null, label).load()
            }
        }
    } catch (ex: Exception) {
        if (coroutineContext.isActive) {
            ErrorLogger.log(ex, this.label)
        }
    }
    // Refresh errors are swallowed above, so both reads always run, each falling back to an empty
    // string.
    try {
        offer = this.cityExport.infoWorker.getOffer()
    } catch (ex: Exception) {
        offer = ""
    }
    this.title.value = offer
    try {
        load = this.cityExport.infoWorker.getDocuments()
    } catch (ex: Exception) {
        load = ""
    }
    this.body.value = load
    isLoading.value = false
}
