package network

import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.info.AboutResponseData
import ru.cyvezo.transport.api.models.info.ContactsResponseData
import ru.cyvezo.transport.api.models.info.OfferResponseData
import ru.cyvezo.transport.api.models.info.RegulationsResponseData

/** The company's about text, or only its update date, by mode. */
interface AboutApi {
    suspend fun fetch(mode: String): ApiResponse<AboutResponseData>
}

/** The company's contacts. */
interface ContactsApi {
    suspend fun fetch(): ApiResponse<ContactsResponseData>
}

/** Link to the transport regulations document. */
interface RegulationsApi {
    suspend fun fetch(): ApiResponse<RegulationsResponseData>
}

/** Link to the public offer document. */
interface OfferApi {
    suspend fun fetch(): ApiResponse<OfferResponseData>
}

class AboutApiImpl(private val service: ApiService) : AboutApi {
    override suspend fun fetch(mode: String): ApiResponse<AboutResponseData> {
        val sign = AppUtils.sign("${AppState.regionId}$mode")
        val result = service.getAuthorizedAbout(AppState.regionId, mode, AppUtils.apiKey!!, sign)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return ApiResponse.result(body.status, AboutResponseData(body.updated, body.text))
    }
}

class ContactsApiImpl(private val service: ApiService) : ContactsApi {
    override suspend fun fetch(): ApiResponse<ContactsResponseData> {
        val result = service.getContacts(AppState.regionId)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.contact?.let { ApiResponse.result(body.status, ContactsResponseData(it)) } ?: ApiResponse.result(-1)
    }
}

class RegulationsApiImpl(private val service: ApiService) : RegulationsApi {
    override suspend fun fetch(): ApiResponse<RegulationsResponseData> {
        val result = service.getRegulations(AppState.regionId)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.url?.let { ApiResponse.result(body.status, RegulationsResponseData(it)) } ?: ApiResponse.result(-1)
    }
}

class OfferApiImpl(private val service: ApiService) : OfferApi {
    override suspend fun fetch(): ApiResponse<OfferResponseData> {
        val result = service.getOffer(AppState.regionId)
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.url?.let { ApiResponse.result(body.status, OfferResponseData(it)) } ?: ApiResponse.result(-1)
    }
}
