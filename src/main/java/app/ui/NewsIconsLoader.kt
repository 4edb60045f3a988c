/*
 * Runs the unread-news check on the IO dispatcher and publishes its result through the view
 * model's isLoading LiveData. Any exception is reported as false.
 */
package app.ui

import androidx.lifecycle.MutableLiveData
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.card.sync.HasUnreadNewsJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.NewsIconsViewModel

class NewsIconsLoader(val model: NewsIconsViewModel) {

    suspend fun load() {
        val loadingResult: MutableLiveData<Boolean?> = model.isLoading
        val result: Boolean = try {
            val newsRepo = model.cityExport.newsWorker
            val city = AppState.settings.getCity()
            val unreadCheck = HasUnreadNewsJob(newsRepo, AppUtils.getAccountKey(), city, AppState.regionIndex)
            withContext(Dispatchers.IO) { unreadCheck.run() }
        } catch (_: Exception) {
            false
        }
        // LiveData.setValue must run on the main thread, so load must be called from a main-thread
        // coroutine; withContext returns to that caller's context.
        loadingResult.setValue(result)
    }
}
