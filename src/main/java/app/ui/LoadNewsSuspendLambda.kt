package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.fragment.NewsViewModel

/**
 * Sends the news request for i with the device id, city and platform id.
 */
suspend fun loadNews(viewModel: NewsViewModel, i: Int) {
    // Failures of the request are ignored
    try {
        viewModel.cityExport.api.sendNewsRequest(i, AppUtils.getDeviceId(), AppState.getCity(), AppState.platformId)
    } catch (e: Exception) {
    }
}
