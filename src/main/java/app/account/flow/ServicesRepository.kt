/*
 * Fetches the service list through ServicesListRequest behind a session check that, unlike the
 * profile calls, does not require login. A non-zero session status is returned at once. Status 6
 * with refreshRegionId() true triggers refreshLogin and, if that returns 0, a full repeat of
 * fetchServices; otherwise the list response is returned as it came.
 */
package app.account.flow

import app.analytics2.AppState
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.service.ServicesListResponseData
import services.ServicesListRequest

internal class ServicesRepository (
    private val sessionHelper: SessionHelper,
    private val servicesListRequest: ServicesListRequest,
) : ChunkSource {

    override suspend fun fetchServices(): ApiResponse<ServicesListResponseData> {
        val response = sessionHelper.checkSession(loginRequired = false)
        if (response.status != 0) {
            return ApiResponse.result(response.status)
        }

        // Fetching
        val inner = servicesListRequest.getServices()

        val settings = AppState.settings
        return if (settings.refreshRegionId() && inner.status == 6) {
            val refreshResponse = sessionHelper.loginHelper.refreshLogin()
            if (refreshResponse.status != 0) {
                return ApiResponse.result(refreshResponse.status)
            }

            // Repeat request
            fetchServices()
        }
        else {
            inner
        }
    }
}
