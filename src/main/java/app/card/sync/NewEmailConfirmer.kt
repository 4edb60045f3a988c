package app.card.sync

import app.analytics2.SecureSettings
import app.core.AppHelper
import app.log.ErrorLogger
import app.api.ApiException
import ru.cyvezo.transport.utils.SettingsKeys

/**
 * Confirms a new email address on the server and updates local storage.
 */
internal class NewEmailConfirmer(
    private val api: ProfileHelperHolder,
    private val authToken: String
) {

    suspend fun confirm() {
        val key = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
        // The pending address is read from the regional settings group; missing or empty fails
        // with ApiException(-1) before any server call.
        var newEmail: String? = ErrorLogger.readString(key, 0, "prf-email-new", "")
        if (newEmail.isNullOrEmpty()) {
            throw ApiException(-1)
        }

        val profileResponse = api.profileHelper.updateEmail(newEmail, authToken)
        if (profileResponse.status != 0) {
            throw ApiException(profileResponse.status)
        }

        // The local email changes only after the server returns status 0.
        SecureSettings.setEmail(newEmail)

        val prefs = AppHelper.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup()), 0
        )
        prefs.edit().apply {
            remove("prf-email-new")
            // The pending address is removed last, so if confirm fails earlier it can run again
            // with the same value.
            commit()
        }
    }
}
