/*
 * Fetches a card's profile from the server and turns it into a CardProfile. A request signed over
 * the app id and card id goes out through ApiService, and the reply must pass three checks in
 * order: HTTP success, a zero status in the body, then decoding of the encrypted profile field.
 * Each check that fails yields an ApiResponse that holds only a code.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardProfileResponseData
import ru.cyvezo.transport.virtualcard.CardProfile

class CardProfileRepository(private val api: ApiService) : CardProfileSource {

    override suspend fun fetchProfile(cardId: Int): ApiResponse<CardProfile> {
        val signature = AppUtils.sign(StringBuilder().append(AppState.appId).append(cardId).toString())
        val gson = Gson()
        val response = api.getCardProfile(AppState.appId, cardId, AppUtils.apiKey!!, signature)

        if (!response.raw().isSuccessful) {
            return ApiResponse.result<CardProfile>(response.raw().code)
        }

        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<CardProfile>(body.status)
        }

        // The profile field is Base64 over data encrypted with the secondary key, which decrypts
        // to UTF-8 JSON. The id comes from the argument rather than the reply, issuePrice stays
        // null and the server's price becomes extendPrice. Any exception in this chain yields -1.
        return try {
            val encodedProfile = body.profile!!
            val rawBytes = Base64Util.decodeBase64(encodedProfile)
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(rawBytes)
            val jsonStr = String(decrypted, Charsets.UTF_8)
            val profileData = gson.fromJson(jsonStr, CardProfileResponseData::class.java)
            val result = CardProfile(
                id = cardId,
                name = profileData.name,
                period = profileData.period,
                issuePrice = null,
                extendPrice = profileData.price,
                color = profileData.color
            )
            ApiResponse.result<CardProfile>(body.status, result)
        } catch (_: Exception) {
            ApiResponse.result<CardProfile>(-1)
        }
    }
}
