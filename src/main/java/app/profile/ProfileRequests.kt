package app.profile

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.StatusResponse
import ru.cyvezo.transport.api.models.profile.ProfileFieldResponseData
import ru.cyvezo.transport.api.models.profile.ProfileFieldValue

/** Reads one profile field (first_name, email, prf-* ...) of the user. */
interface ProfileService {
    suspend fun fetchProfileField(fieldName: String): ApiResponse<ProfileFieldResponseData<*>>
}

/** Writes one profile field; extraData is sent only with an e-mail change. */
interface ProfileUpdateSource {
    suspend fun updateProfileField(fieldName: String, data: Any, extraData: String?): ApiResponse<StatusResponse>
}

/** The field reader under the name the data source uses. */
typealias ProfileFieldRequest = ProfileService

/** The field writer under the name the data source uses. */
typealias ProfileFieldUpdateRequest = ProfileUpdateSource
