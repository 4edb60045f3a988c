/*
 * Loads one news item into the view model. It sets isLoading, then fetches through NewsLoader on
 * the IO dispatcher; if that gives null or an empty title, it fetches again through NewsSync. The
 * result goes into newsDetails, and then MarkNewsReadJob runs on IO for the same id. Any exception
 * is posted to the news LiveData as a CardActionEvent with flag true, and finally always clears
 * isLoading.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.card.sync.MarkNewsReadJob
import app.card.sync.NewsLoader
import app.card.sync.NewsSync
import app.events.CardActionEvent
import a.CoroutineLauncher
import ru.cyvezo.transport.api.models.news.News
import ru.cyvezo.transport.fragment.NewsFragmentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Корутина загрузки новости по идентификатору.
 */
class NewsLoadCoroutine(
    private val viewModel: NewsFragmentViewModel,
    private val newsId: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val isLoading = viewModel.isLoading
        val cityExport = viewModel.cityExport
        val newsDetails = viewModel.newsDetails

        try {
            isLoading.setValue(true)
            var newsWorker = cityExport.newsWorker
            var city: Int = AppState.settings.getCity()
            var newsSync: News? = (CoroutineLauncher.withContext(Dispatchers.IO) {
                NewsLoader(
                    newsWorker,
                    this@NewsLoadCoroutine.newsId,
                    AppUtils.getToken(),
                    city,
                    AppState.clientCode
                ).load() } as News?)
            // The fallback reads newsWorker and city again before the second fetch. Its result is
            // cast to non-null News, so a null from sync throws and ends up in the catch block.
            if (newsSync == null || newsSync.title.isEmpty()) {
                newsWorker = cityExport.newsWorker
                city = AppState.settings.getCity()
                newsSync = (CoroutineLauncher.withContext(Dispatchers.IO) {
                    NewsSync(
                        newsWorker,
                        this@NewsLoadCoroutine.newsId,
                        AppUtils.getToken(),
                        city,
                        AppState.clientCode
                    ).sync() } as News)
            }
            newsDetails.setValue(newsSync)
            // Marking as read runs only after newsDetails is set. If it throws, the error event is
            // still posted even though the details are already shown.
            CoroutineLauncher.withContext(Dispatchers.IO) { MarkNewsReadJob(cityExport.newsWorker, this@NewsLoadCoroutine.newsId).run() }
        } catch (e: Exception) {
            if (CoroutineLauncher.isActive(scope.coroutineContext)) {
                this.viewModel.news.setValue(CardActionEvent(e, true))
            }
        } finally {
            isLoading.setValue(false)
        }
    }
}
