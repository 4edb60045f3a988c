package app.tickets

import app.account.flow.TicketRequest
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.ticket.TicketRequestBody
import ru.cyvezo.transport.api.models.ticket.TicketRequestParam
import ru.cyvezo.transport.api.models.ticket.TicketResponseData

/** Asks for a ticket link; the request travels encrypted, the link comes back in plain. */
class TicketRemote(private val service: ApiService) : TicketRequest {
    override suspend fun request(mode: Int, ticket: String?, tickets: List<*>?): ApiResponse<TicketResponseData> {
        val param = TicketRequestParam(mode = mode, url = ticket, id = tickets?.map { it.toString() })
        val encrypted = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(Base64Util.toUtf8Bytes(Gson().toJson(param)))
        )
        val sign = AppUtils.sign("${AppState.regionId}$encrypted")
        val result = service.postTicket(AppState.regionId, AppUtils.apiKey!!, sign, TicketRequestBody(encrypted))
        if (!result.raw().isSuccessful) return ApiResponse.result(result.raw().code)
        val body = result.body()!!
        if (body.status != 0) return ApiResponse.result(body.status)
        return body.ticket?.let { ApiResponse.result(body.status, TicketResponseData(it)) } ?: ApiResponse.result(-1)
    }
}
