package app.trips

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.trip.TripItem
import ru.cyvezo.transport.api.models.trip.TripsListResponseData

/** Trips of one card, by its number. */
interface TripsListRequest {
    suspend fun call(cardNumber: String): ApiResponse<TripsListResponseData>
}

/** Each trip arrives encrypted on its own; one bad entry fails the call with -1. */
class TripsListRemote(private val service: ApiService) : TripsListRequest {
    override suspend fun call(cardNumber: String): ApiResponse<TripsListResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}$cardNumber")
        val result = service.getTripsList(AppState.regionId, cardNumber, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return try {
            val gson = Gson()
            val trips = body.list!!.map {
                val json = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(it)).toString(Charsets.UTF_8)
                gson.fromJson(json, TripItem::class.java)
            }
            ApiResponse.result(body.status, TripsListResponseData(trips))
        } catch (e: Exception) {
            ApiResponse.result(-1)
        }
    }
}
