package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardProfileResponseData
import ru.cyvezo.transport.virtualcard.CardProfile

class CardProfileListRemote(private val api: ApiService) : CardProfileListSource {

    /**
     * The list arrives as one encrypted JSON array of profiles. Returns the HTTP code, a nonzero
     * server status, or -1 when the list cannot be decoded, decrypted or parsed.
     */
    override suspend fun fetchList(): ApiResponse<List<CardProfile>> {
        // No parameters are sent, so only the region id is signed.
        val signature = AppUtils.sign(AppState.appId.toString())
        val response = api.getCardProfiles(AppState.appId, AppUtils.apiKey!!, signature)
        if (!response.raw().isSuccessful) {
            return ApiResponse.result<List<CardProfile>>(response.raw().code)
        }
        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<List<CardProfile>>(body.status)
        }

        return try {
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(body.list!!))
            val items = Gson().fromJson(String(decrypted, Charsets.UTF_8), Array<CardProfileResponseData>::class.java)
            val profiles = items.map {
                CardProfile(id = it.id, name = it.name, period = it.period, issuePrice = it.price, color = it.color)
            }
            ApiResponse.result<List<CardProfile>>(body.status, profiles)
        } catch (_: Exception) {
            ApiResponse.result<List<CardProfile>>(-1)
        }
    }
}
