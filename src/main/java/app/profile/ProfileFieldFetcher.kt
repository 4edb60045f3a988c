/*
 * Fetches one profile field from the server and turns the reply into typed data. The request is
 * signed with a hash of the app id joined to the field name, and it carries the current session
 * id. When the server reports status 0, the value is decoded to bytes, decrypted through
 * secureSettings and parsed by Gson into a ProfileFieldValue whose item type depends on the field.
 * Any other server status, or the HTTP code of a failed call, is returned as the status with no
 * data.
 */
package app.profile

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.decodeToBytes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.profile.ProfileFieldResponseData
import ru.cyvezo.transport.api.models.profile.ProfileFieldValue
import ru.cyvezo.transport.api.models.profile.ProfileFields

internal class ProfileFieldFetcher(
    private val apiService: ApiService,
) : ProfileService {
    override suspend fun fetchProfileField(
        fieldName: String,
    ): ApiResponse<ProfileFieldResponseData<*>> {
        // The signed text is the app id followed directly by the field name, with no separator.
        val hashSign = AppUtils.hashSignature("${AppState.appId}$fieldName")
        val response = apiService.getProfileField(
            AppState.appId,
            fieldName,
            AppUtils.sessionId!!,
            hashSign,
        )
        return if (response.isSuccessful) {
            val apiResponse = response.body()!!
            when (apiResponse.status) {
                0 -> {
                    try {
                        val encrypted = AppUtils.secureSettings.secondaryDecrypt(apiResponse.value!!.decodeToBytes()).decodeToString()
                        val json = Gson()
                        // The two email flag fields parse into flag items; every other field name,
                        // including unknown ones, parses as a person item.
                        val type = if (fieldName == ProfileFields.EMAIL_NEWS || fieldName == ProfileFields.EMAIL_NOTIFY) {
                            object : TypeToken<ProfileFieldValue<ProfileFieldValueFlagItem>>() {}.type
                        } else {
                            object : TypeToken<ProfileFieldValue<ProfileFieldValuePersonItem>>() {}.type
                        }
                        val data = json.fromJson<ProfileFieldValue<*>>(encrypted, type)
                        ApiResponse.result(apiResponse.status, ProfileFieldResponseData(data))
                    } catch (e: Exception) {
                        // Any failure while decoding, decrypting or parsing, including a null
                        // value, is reported as status -1.
                        ApiResponse.result(-1)
                    }
                }

                else -> {
                    ApiResponse.result(apiResponse.status)
                }
            }
        } else {
            ApiResponse.result(response.code())
        }
    }
}
