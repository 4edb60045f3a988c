/*
 * Polls the card model, then enqueues a one-time VirtualCardStatusWorkManager job that carries the
 * card numbers under the key cards. The job is unique work named by name with APPEND, so it runs
 * after any pending work of that name.
 */
package app.ui

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager

suspend fun enqueueCardStatusWork(model: VirtualCardViewModel, cardNumbers: ArrayList<String>, name: String) {
    model.pollStatus()
    val map = hashMapOf<String, Array<String>>().apply {
        put("cards", cardNumbers.toTypedArray())
    }
    // Data accepts String arrays, so the cast only widens the map's type.
    val input = Data.Builder().putAll(map as Map<String, Any>).build()
    val request = OneTimeWorkRequestBuilder<VirtualCardStatusWorkManager>().addTag(name).setInputData(input).build()
    val appContext = App.appContext
    WorkManager.getInstance(appContext)
        .beginUniqueWork(name, ExistingWorkPolicy.APPEND, request)
        .enqueue()
}
