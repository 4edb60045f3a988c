/*
 * Fetches the card list for the current session token, where each entry arrives as its own
 * encrypted Base64 string. The request is signed over only the API version. After the HTTP and
 * status checks, every entry is decrypted with the secondary key, parsed from JSON into
 * CardListItem and appended in server order.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.ApiResponse.Companion.result
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.card.CardListResponseData

class CardListRemote (
    private val apiService: ApiService
) : CardListSource {

    override suspend fun fetchList(): ApiResponse<CardListResponseData?> {
        val signature = AppUtils.computeSignature("" + AppState.apiVersion)

        val apiVersion = AppState.apiVersion
        val apiToken = AppUtils.sessionToken!!
        val serverResponse = apiService.getCardList(apiVersion, apiToken, signature)

        if (!serverResponse.isSuccessful) {
            return result(serverResponse.code())
        }

        val status = serverResponse.body()!!.status

        if (status != 0) {
            return result(status)
        }

        return try {
            val gson = Gson()
            val list: MutableList<CardListItem> = mutableListOf()
            val serverList = serverResponse.body()!!.list!!
            // If any one entry fails to decrypt or parse, the whole call returns -1 and no partial
            // list is kept. An empty server list yields an empty cards list with status zero.
            serverList.forEach { serverBase64Data ->
                val serverData = AppUtils.secureSettings.decryptWithSecondaryKey(Base64Util.decodeBase64(serverBase64Data)).toString(Charsets.UTF_8)
                val data: CardListItem = gson.fromJson(serverData, CardListItem::class.java)
                list += data
            }

            result(status, CardListResponseData(cards = list))
        }
        catch (e: Exception) {
            result(-1)
        }
    }

}
