package app.regions

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.info.RegionsListResponseData

/** The list of regions (cities) the app serves, in the device language. */
interface RegionsService {
    suspend fun fetchRegions(): ApiResponse<RegionsListResponseData>
}

/** The regions request under the name the region data source uses. */
typealias RegionsListRequest = RegionsService
