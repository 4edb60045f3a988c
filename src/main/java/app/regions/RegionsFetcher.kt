/*
 * Loads the list of regions for the current language code from the server. A failed HTTP call
 * returns its HTTP code as the status. A successful reply with status 0 wraps its list in
 * RegionsListResponseData, and any other status is returned with no data.
 */
package app.regions

import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.info.RegionsListResponseData

internal class RegionsFetcher(
    private val apiService: ApiService,
) : RegionsService {
    override suspend fun fetchRegions(): ApiResponse<RegionsListResponseData> {
        val response = apiService.getRegions(
            AppUtils.getLanguageCode()
        )
        return if (response.isSuccessful) {
            val apiResponse = response.body()!!
            when (apiResponse.status) {
                0 -> {
                    // Status 0 requires the list to be present; the !! operator throws if it is
                    // null.
                    ApiResponse.result(
                        apiResponse.status,
                        RegionsListResponseData(apiResponse.list!!)
                    )
                }
                else -> ApiResponse.result(apiResponse.status)
            }
        } else {
            ApiResponse.result(response.code())
        }
    }
}
