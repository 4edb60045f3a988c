package services

import app.account.flow.CipherStream
import app.account.flow.SessionHelper
import network.AboutApi
import network.ContactsApi
import network.OfferApi
import network.RegulationsApi
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.info.AboutResponseData
import ru.cyvezo.transport.api.models.info.OfferResponseData

/** Company information (about, contacts, regulations, offer); none of it needs a login. */
class InfoHelperImpl(
    private val sessionHelper: SessionHelper,
    val aboutApi: AboutApi,
    val contactsApi: ContactsApi,
    val regulationsApi: RegulationsApi,
    val offerApi: OfferApi
) : CipherStream {

    override suspend fun fetchAbout(mode: String): ApiResponse<AboutResponseData> {
        val session = sessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)
        return aboutApi.fetch(mode)
    }

    override suspend fun getOfferUrl(): ApiResponse<OfferResponseData> {
        val session = sessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)
        return offerApi.fetch()
    }
}
