/*
 * Loads the pinned news list through ApiService as an ApiResponse. When
 * SecureSettings.refreshRegionId() is false and needsKeyReset() is true, fetchPinnedNewsPage calls
 * getPinnedNewsList with the region and the city from AppState's secure settings. Otherwise
 * getAuthorizedPinnedNews is called with the API key and a signature. Both paths map the reply the
 * same way: an HTTP failure gives the HTTP code, a nonzero status is passed through, and status 0
 * wraps the list in NewsPinnedListResponseData.
 */
package app.news.remote

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsPinnedListResponseData

class PinnedNewsSource(private val service: ApiService) :
  NewsPinnedListRequest {
  override suspend fun fetchPinnedNews(): ApiResponse<NewsPinnedListResponseData> {
    val secureSettings = AppState.getSecureSettings()
    if (!SecureSettings.refreshRegionId() && SecureSettings.needsKeyReset()) {
      return fetchPinnedNewsPage(secureSettings.city)
    }
    // Only the region id is signed, so region 5 signs the text "5".
    val sign = AppUtils.sign("${AppState.regionId}")
    // AppUtils.apiKey must be set on this path, since a null key throws here, while the city path
    // above never reads it.
    val result = service.getAuthorizedPinnedNews(AppState.regionId, AppUtils.apiKey!!, sign)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            ApiResponse.result(
              response.status,
              NewsPinnedListResponseData(response.list!!)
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

  private suspend fun fetchPinnedNewsPage(cityId: Int): ApiResponse<NewsPinnedListResponseData> {
    val result =
      service.getPinnedNewsList(AppState.regionId, cityId)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            ApiResponse.result(
              response.status,
              NewsPinnedListResponseData(response.list!!)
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
