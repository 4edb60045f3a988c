/*
 * Fetches one page of a news category through ApiService as an ApiResponse. If
 * SecureSettings.refreshRegionId() is false and needsKeyReset() is true, fetchNewsListPage sends
 * the city from AppState's secure settings with no key or signature. Otherwise a signed request
 * carries the API key. Both paths map the reply the same way: an HTTP failure gives the HTTP code,
 * a nonzero status is passed through, and status 0 wraps the list in NewsListResponseData.
 */
package app.news.remote

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsListResponseData

class NewsListSource(private val service: ApiService) : NewsListApi {
  override suspend fun fetchNewsList(categoryId: Int, page: Int): ApiResponse<NewsListResponseData> {
    val secureSettings = AppState.getSecureSettings()
    if (!SecureSettings.refreshRegionId() && SecureSettings.needsKeyReset()) {
      return fetchNewsListPage(categoryId, page, secureSettings.city)
    }
    // Region, category and page are joined with no separator, so region 5, category 3 and page 2
    // sign the text "532".
    val sign = AppUtils.sign("${AppState.regionId}${categoryId}${page}")
    val result = service.getNewsList(AppState.regionId, categoryId, page, AppUtils.apiKey!!, sign)
    return if (result.raw().isSuccessful) {
      // A null body on a successful reply throws here, outside the try, so it reaches the caller
      // as an exception rather than a result code.
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            ApiResponse.result(
              response.status,
              NewsListResponseData(response.list!!)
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

  private suspend fun fetchNewsListPage(
    categoryId: Int,
    page: Int,
    cityId: Int
  ): ApiResponse<NewsListResponseData> {
    val result =
      service.getNewsListByMap(AppState.regionId, categoryId, page, cityId)
    return if (result.raw().isSuccessful) {
      result.body()!!.let { response ->
        if (response.status == 0) {
          return try {
            ApiResponse.result(
              response.status,
              NewsListResponseData(response.list!!)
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
