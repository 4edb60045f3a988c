package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.fragment.NewsViewModel

/**
 * Sends the news request for i (the news route, through the news repository, which caches the item).
 */
suspend fun loadNews(viewModel: NewsViewModel, i: Int) {
    // Failures of the request are ignored
    try {
        viewModel.cityExport.newsWorker.fetchNews(i, false)
    } catch (e: Exception) {
    }
}
