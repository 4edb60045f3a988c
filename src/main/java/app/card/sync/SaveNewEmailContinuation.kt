/*
 * Updates the email field through the profile repository. Only on status 0 does it store the
 * address under prf-email-new in the current region group's preferences; any other status is
 * thrown as an ApiException.
 */
package app.card.sync

import app.api.ApiException
import app.analytics2.SecureSettings
import app.account.flow.ProfileFieldRepository
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.profile.ProfileFields
import ru.cyvezo.transport.utils.SettingsKeys

suspend fun ProfileHelperHolder.saveNewEmail(email: String) {
    val repository = profileHelper as ProfileFieldRepository
    val response = repository.updateStringField(ProfileFields.EMAIL_ADDRESS, email)
    if (response.status != 0) {
        throw ApiException(response.status)
    }
    val editor = App.getAppContext().getSharedPreferences(
        SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup()),
        0
    ).edit()
    editor.putString("prf-email-new", email)
    editor.commit()
}
