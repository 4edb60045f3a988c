/*
 * Sends the last name to the NAME_LAST profile field; on status 0 it is stored in
 * SecureSettings.lastName, and any other status is thrown as ApiException.
 */
package app.card.sync

import app.account.flow.ProfileFieldRepository
import app.analytics2.SecureSettings
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

internal suspend fun ProfileHelperHolder.lastNameUpdate(lastName: String) {
    val response = (profileHelper as ProfileFieldRepository).updateStringField(ProfileFields.NAME_LAST, lastName)
    if (response.status == 0) {
        SecureSettings.lastName = lastName
        return
    }
    throw ApiException(response.status)
}
