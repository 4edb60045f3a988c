/*
 * Loads one news item through ApiService and turns every outcome into an ApiResponse. When
 * SecureSettings.refreshRegionId() is false and needsKeyReset() is true, the request is sent with
 * a token from AppUtils.randomToken(). Otherwise it is signed and carries the API key. Both paths
 * map the reply the same way: an HTTP failure gives the HTTP code, a nonzero status is passed
 * through, and status 0 gives NewsResponseData.
 */
package app.news.remote

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsResponseData

class NewsItemSource(private val service: ApiService) : NewsItemApi {
  override suspend fun fetchNewsItem(newsId: Int): ApiResponse<NewsResponseData> {
    val secureSettings = AppState.getSecureSettings()
    if (!SecureSettings.refreshRegionId() && SecureSettings.needsKeyReset()) {
      return fetchNewsItemWithToken(newsId, AppUtils.randomToken())
    }
    // The signed text is the region id followed by the news id with no separator, so region 5 and
    // news 42 give "542".
    val sign = AppUtils.sign("${AppState.regionId}${newsId}")
    val result = service.getNews(AppState.regionId, newsId, AppUtils.apiKey!!, sign)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            ApiResponse.result(
              response.status,
              NewsResponseData(response.news!!)
            )
          } catch (throwable: Exception) {
            // This is reached when news is null at status 0, because the !! throws and the catch
            // turns that into result -1.
            ApiResponse.result(-1)
          }
        } else {
          ApiResponse.result(response.status)
        }
      }
    } else {
      ApiResponse.result(result.raw().code)
    }
  }

  private suspend fun fetchNewsItemWithToken(
    newsId: Int,
    jwtToken: String
  ): ApiResponse<NewsResponseData> {
    val result =
      service.getNewsByLanguage(AppState.regionId, newsId, jwtToken)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            ApiResponse.result(
              response.status,
              NewsResponseData(response.news!!)
            )
          } catch (throwable: Exception) {
            ApiResponse.result(-1)
          }
        } else {
          ApiResponse.result(response.status)
        }
      }
    } else {
      ApiResponse.result(result.raw().code)
    }
  }
}
