/*
 * Wraps four news fetches behind NewsApi, and each follows the same sequence: a session gate, one
 * remote fetch, then at most one re-login followed by a recursive call of the same method. The
 * class keeps no state between calls; every outcome travels back in an ApiResponse. Status 0 from
 * the gate or the re-login means carry on, and any other status is re-wrapped with
 * ApiResponse.result and returned.
 */
package app.account.flow

import app.analytics2.SecureSettings
import app.news.remote.NewsItemSource
import app.news.remote.NewsListSource
import app.news.remote.NewsTeaserSource
import app.news.remote.PinnedNewsSource
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsListResponseData
import ru.cyvezo.transport.api.models.news.NewsPinnedListResponseData
import ru.cyvezo.transport.api.models.news.NewsResponseData
import ru.cyvezo.transport.api.models.news.NewsTeaserResponseData

/**
 * Репозиторий новостей: перед каждым запросом проверяет сессию, а при статусе 6
 * (если refreshRegionId() возвращает true) заново авторизуется и повторяет запрос.
 */
internal class NewsRepository(
    private val sessionHelper: SessionHelper,
    private val newsListRequest: NewsListSource,
    private val newsPinnedListRequest: PinnedNewsSource,
    private val newsRequest: NewsItemSource,
    private val newsTeaserRequest: NewsTeaserSource,
) : NewsApi {
    /**
     * Page and perPage reach the source unchanged, and a retry re-enters this method with the same
     * values.
     */
    override suspend fun getNewsList(page: Int, perPage: Int): ApiResponse<NewsListResponseData?> {
        // The cast requires the injected SessionHelper to be a LoginGatedSessionHelper at runtime,
        // because its loginHelper is needed for the re-login below.
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        // The news calls pass false here, while the operation repository passes true. A nonzero
        // status ends the call before any network request.
        val sessionCheck = gatedHelper.checkSession(false)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        val newsList = newsListRequest.fetchNewsList(page, perPage)
        // A retry happens only when refreshRegionId() returns true and the status is exactly 6.
        // For example, status 6 with the flag false comes back as is, and status 0 comes back
        // whatever the flag is.
        if (!SecureSettings.appState.refreshRegionId() || newsList.status != 6) {
            return newsList
        }

        // A failed re-login returns its own status instead of the original 6.
        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            // The recursive call repeats the session check and refreshRegionId(), so a second
            // status 6 triggers another re-login.
            getNewsList(page, perPage)
        }
    }

    override suspend fun getNewsTeaser(newsTeaserId: Int): ApiResponse<NewsTeaserResponseData?> {
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        val sessionCheck = gatedHelper.checkSession(false)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        // newsTeaserId is forwarded untouched and reused by the retry.
        val newsTeaserResponse = newsTeaserRequest.fetchNewsTeaser(newsTeaserId)
        if (!SecureSettings.appState.refreshRegionId() || newsTeaserResponse.status != 6) {
            return newsTeaserResponse
        }

        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            // This retry follows the same rules as getNewsList.
            getNewsTeaser(newsTeaserId)
        }
    }

    override suspend fun getNews(newsId: Int): ApiResponse<NewsResponseData?> {
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        val sessionCheck = gatedHelper.checkSession(false)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        // newsId goes straight to fetchNewsItem, and the retry calls getNews again with it.
        val newsResponse = newsRequest.fetchNewsItem(newsId)
        if (!SecureSettings.appState.refreshRegionId() || newsResponse.status != 6) {
            return newsResponse
        }

        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            getNews(newsId)
        }
    }

    override suspend fun getPinnedNews(): ApiResponse<NewsPinnedListResponseData?> {
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        val sessionCheck = gatedHelper.checkSession(false)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        // This fetch takes no arguments, so a retry simply repeats the same request.
        val pinnedResponse = newsPinnedListRequest.fetchPinnedNews()
        if (!SecureSettings.appState.refreshRegionId() || pinnedResponse.status != 6) {
            return pinnedResponse
        }

        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            getPinnedNews()
        }
    }
}
