/*
 * Sends the card id to the EMAIL_NEWS profile field; only on status 0 is it stored in
 * SecureSettings.prfEmailNews, and any other status is thrown as ApiException.
 */
package app.card.sync

import app.account.flow.ProfileFieldRepository
import app.analytics2.SecureSettings
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

internal suspend fun ProfileHelperHolder.emailNewsUpdate(cardId: Int) {
    val response = (profileHelper as ProfileFieldRepository).updateIntField(fieldName = ProfileFields.EMAIL_NEWS, fieldValue = cardId)
    if (response.status == 0) {
        SecureSettings.prfEmailNews = cardId
    } else {
        throw ApiException(response.status)
    }
}
