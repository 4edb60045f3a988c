/*
 * Sends the card id to the EMAIL_NOTIFY profile field; only on status 0 is it stored in
 * SecureSettings.prfEmailNotification, and any other status is thrown as ApiException.
 */
package app.card.sync

import app.account.flow.ProfileFieldRepository
import app.analytics2.SecureSettings
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

internal suspend fun ProfileHelperHolder.emailNotifyUpdate(cardId: Int) {
    val response = (profileHelper as ProfileFieldRepository).updateIntField(fieldName = ProfileFields.EMAIL_NOTIFY, fieldValue = cardId)
    if (response.status == 0) {
        SecureSettings.prfEmailNotification = cardId
    } else {
        throw ApiException(response.status)
    }
}
