package services

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.service.ServicesListResponseData

/** The region's city services list. */
interface ServicesListRequest {
    suspend fun getServices(): ApiResponse<ServicesListResponseData>
}
