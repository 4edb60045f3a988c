/*
 * Runs the parallel info load on the IO dispatcher when App.mapEnabled, then fills title and body
 * from the CompanyInfo offer and documents, with isLoading raised throughout. Load errors are
 * logged only while the coroutine is still active, and lookups that throw fall back to empty
 * strings.
 */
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
        if (App.mapEnabled) {
            val worker = this.cityExport.infoWorker
            val label = AppUtils.currentLanguage()
            withContext(Dispatchers.IO) {
                ParallelLoadJob(worker, label).load()
            }
        }
    } catch (ex: Exception) {
        if (coroutineContext.isActive) {
            ErrorLogger.log(ex, this.info)
        }
    }
    // Runs whether or not the load above failed, so title, body and isLoading are still updated.
    try {
        offer = app.card.sync.CompanyInfo.getOffer()
    } catch (ex: Exception) {
        offer = ""
    }
    this.title.value = offer
    try {
        load = app.card.sync.CompanyInfo.getDocuments()
    } catch (ex: Exception) {
        load = ""
    }
    this.body.value = load
    isLoading.value = false
}
