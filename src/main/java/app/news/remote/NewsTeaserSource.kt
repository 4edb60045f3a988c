/*
 * Fetches the teaser of one news item through ApiService and returns it as an ApiResponse. If
 * SecureSettings.refreshRegionId() is false and needsKeyReset() is true, fetchNewsTeaserWithToken
 * sends a token from AppUtils.randomToken(). Otherwise the request is signed and carries the API
 * key. Both paths map the reply the same way: an HTTP failure gives the HTTP code, a nonzero
 * status is passed through, and status 0 builds a NewsTeaser.
 */
package app.news.remote

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsTeaser
import ru.cyvezo.transport.api.models.news.NewsTeaserResponseData

class NewsTeaserSource(private val service: ApiService) : NewsTeaserApi {
  override suspend fun fetchNewsTeaser(newsId: Int): ApiResponse<NewsTeaserResponseData> {
    val secureSettings = AppState.getSecureSettings()
    if (!SecureSettings.refreshRegionId() && SecureSettings.needsKeyReset()) {
      return fetchNewsTeaserWithToken(newsId, AppUtils.randomToken())
    }
    // The signed text is the region id followed by the news id with no separator, so region 5 and
    // news 42 give "542".
    val sign = AppUtils.sign("${AppState.regionId}${newsId}")
    val result = service.getNewsTeaser(AppState.regionId, newsId, AppUtils.apiKey!!, sign)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            // A null teaser throws here, and the catch below turns that into result -1.
            val teaser = response.teaser!!
            ApiResponse.result(
              response.status,
              NewsTeaserResponseData(
                NewsTeaser(
                  newsId,
                  teaser.description,
                  teaser.picture
                )
              )
            )
          } catch (throwable: Exception) {
            ApiResponse.result(-1)
          }
        } else ApiResponse.result(response.status)
      }
    } else ApiResponse.result(result.raw().code)
  }

  private suspend fun fetchNewsTeaserWithToken(
    newsId: Int,
    jwtToken: String
  ): ApiResponse<NewsTeaserResponseData> {
    val result =
      service.getNewsTeaserByLanguage(AppState.regionId, newsId, jwtToken)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            val teaser = response.teaser!!
            ApiResponse.result(
              response.status,
              NewsTeaserResponseData(
                NewsTeaser(
                  newsId,
                  teaser.description,
                  teaser.picture
                )
              )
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
