/*
 * Fetches the colour and artwork details of one card from the server and maps them into a
 * CardColor keyed by the requested id. The request is signed, sent with the session token, and the
 * reply is checked in three stages: HTTP success, then a server status of zero, then the colour
 * payload.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.ApiResponse.Companion.result
import ru.cyvezo.transport.virtualcard.CardColor

class CardColorRemote (private val apiService: ApiService) : CardColorSource {

    override suspend fun fetchColor (cardId: Int) : ApiResponse<CardColor?> {
        // The signed string is the API version followed by the card id, so with a version rendered
        // as "3" and cardId 42 it is "342".
        val signature = AppUtils.computeSignature("" + AppState.apiVersion + cardId.toString())

        val gson = Gson()

        val apiVersion = AppState.apiVersion
        val apiToken = AppUtils.sessionToken!!
        val serverResponse = apiService.getCardColor(apiVersion,cardId,apiToken,signature)

        if(!serverResponse.isSuccessful) {
            return result(serverResponse.code())
        }

        val status = serverResponse.body()!!.status
        if(status != 0) {
            return result(status)
        }

        return try {
            val serverData = serverResponse.body()!!.color
            // A zero status with no colour object is returned as a successful empty result, not as
            // an error.
            if (serverData == null) {
                result(status, null)
            } else {
                val data = CardColor(
                    id = cardId,
                    default = serverData.default,
                    artwork = serverData.artwork,
                    preview = serverData.preview,
                    updated = serverData.updated
                )
                result(status, data)
            }
        } catch (e: Exception) {
            result(-1)
        }
    }

}
