/*
 * Fetches the client's favorite cards. The request is signed over the client id alone. On a 2xx
 * reply with body status 0, the list field is Base64-decoded, decrypted with the secondary key and
 * parsed by Gson as a JSON array of card items. Null entries are dropped before the result is
 * wrapped in FavoriteCardsListResponseData. Any other body status or HTTP code comes back without
 * data.
 */
package favorite

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.Logger2
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsListResponseData

class FavoriteListImpl: FavoriteCardsListRequest {
    @JvmField
    val service: ApiService

    constructor(apiService: ApiService) {
        this.service = apiService
    }

    override suspend fun fetchList(): ApiResponse<FavoriteCardsListResponseData> {
        val clientId = AppState.clientId
        val apiKey = AppUtils.apiKey

        // The signature covers only the client id because this request carries no card data.
        val signature = AppUtils.hashString(clientId.toString())
        val result = service.getFavoriteCards(clientId, apiKey!!, signature)

        return if (result.raw().isSuccessful) {
            val resultBody = result.body()!!

            // Only status 0 is taken to carry a list. A nonzero status is passed through without
            // touching the list field.
            if (resultBody.status == 0) {
                try {
                    Logger2.log(AppUtils.logger, "updateFavoriteCardsList", "decStart")
                    // The card list arrives encrypted and Base64-encoded
                    val cardsList = Base64Util.fromBase64(resultBody.list!!).let { binaryData ->
                        AppUtils.secureSettings.decryptWithSecondaryKey(binaryData).let {
                            String(it)
                        }
                    }.let { decryptedData ->
                        val gson = Gson()
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds FavoriteCardItem objects rather than generic maps.
                        val typeToken = object : TypeToken<List<FavoriteCardItem?>?>() {}
                        Logger2.log(AppUtils.logger, "updateFavoriteCardsList", "createResult")
                        gson.fromJson<List<FavoriteCardItem?>>(decryptedData, typeToken.type)
                    }

                    ApiResponse.result(
                        status = resultBody.status,
                        data = FavoriteCardsListResponseData(cardsList.filterNotNull())
                    )
                } catch (exception: Exception) {
                    // Any failure here, such as a null list field, bad Base64, failed decryption
                    // or malformed JSON, is reduced to status -1. The exception itself is dropped.
                    ApiResponse.result(-1)
                }
            } else {
                ApiResponse.result(resultBody.status)
            }
        } else {
            ApiResponse.result(result.raw().code)
        }
    }
}
