/*
 * Fetches the service list for the current region through one of two endpoints. The authorized
 * endpoint is used with the app key and a region key derived from the region id, or
 * getServicesByKey calls the plain endpoint with the API key. Both paths map the reply alike: the
 * HTTP code on transport failure, a nonzero body status as is, the list on status 0, and -1 when
 * that list is null.
 */
package services

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.service.ServicesListResponse
import ru.cyvezo.transport.api.models.service.ServicesListResponseData

class ServiceListRepository(private val apiService: ApiService) : ServicesListRequest {

    override suspend fun getServices(): ApiResponse<ServicesListResponseData> {
        // Without a key reset pending, the authorized list is requested with the app key
        if (SecureSettings.refreshRegionId() || !SecureSettings.needsKeyReset()) {
            // The region id is passed as text, so region 5 becomes "5" before getRegionKey turns
            // it into a key.
            val regionIdEncrypted = AppUtils.getRegionKey(AppState.regionId.toString())
            // appKey must already be set here; a null value throws rather than producing an error
            // result.
            val response = apiService.getAuthorizedServicesList(
                AppState.regionId, AppUtils.appKey!!, regionIdEncrypted
            )
            return if (response.raw().isSuccessful) {
                val responseBody = response.body()!!
                return if (responseBody.status == 0) {
                    try {
                        ApiResponse.result(
                            responseBody.status, ServicesListResponseData(responseBody.list!!)
                        )
                    } catch (e: Exception) {
                        // A status-0 body without a list becomes -1 instead of an exception.
                        ApiResponse.result(-1)
                    }
                } else {
                    ApiResponse.result(responseBody.status)
                }
            } else {
                ApiResponse.result(response.raw().code)
            }
        } else {
            val regionIdEncrypted = AppUtils.getApiKey()
            return getServicesByKey(regionIdEncrypted)
        }
    }

    /**
     * Also callable directly with any key; the reply is mapped exactly as in the authorized
     * branch.
     */
    suspend fun getServicesByKey(regionIdEncrypted: String): ApiResponse<ServicesListResponseData> {
        val response = apiService.getServicesList(
            AppState.regionId, regionIdEncrypted
        )
        return if (response.raw().isSuccessful) {
            val responseBody = response.body()!!
            return if (responseBody.status == 0) {
                try {
                    ApiResponse.result(
                        responseBody.status, ServicesListResponseData(responseBody.list!!)
                    )
                } catch (e: Exception) {
                    ApiResponse.result(-1)
                }
            } else {
                ApiResponse.result(responseBody.status)
            }
        } else {
            ApiResponse.result(response.raw().code)
        }
    }

}
