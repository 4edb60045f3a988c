/*
 * Fetches a card's data from the server, either in full or relative to an earlier updated value,
 * and returns the data together with the updated value from the reply. The request is signed, then
 * the HTTP code and the server status are checked before the body is copied.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.ApiResponse.Companion.result
import ru.cyvezo.transport.api.models.card.CardDataResponseData

class CardDataRemote(
    private val apiService: ApiService
) : CardDataSource {

    override suspend fun fetchCardData(
        cardId: String,
        updated: String?
    ): ApiResponse<CardDataResponseData?> {
        val signature =
            AppUtils.computeSignature("" + AppState.apiVersion + cardId + (updated ?: ""))

        val apiVersion = AppState.apiVersion
        val apiToken = AppUtils.sessionToken!!
        // Null and empty updated both take the full request, and both sign the same string,
        // because null is signed as "".
        val serverResponse = if (updated.isNullOrEmpty()) {
            apiService.getCardData(apiVersion, cardId, apiToken, signature)
        } else {
             apiService.getCardDataUpdated(apiVersion, cardId, updated, apiToken, signature)
        }

        if (!serverResponse.isSuccessful) {
            return result(serverResponse.code())
        }

        val status = serverResponse.body()!!.status
        if (status != 0) {
            return result(status)
        }

        // Once the status is zero, both fields must be present; this step has no catch, so a
        // missing value throws to the caller instead of becoming -1.
        val data = serverResponse.body()!!.let { serverData ->
            CardDataResponseData(
                data = serverData.data!!,
                updated = serverData.updated!!,
            )
        }

        return result(status, data)
    }

}
