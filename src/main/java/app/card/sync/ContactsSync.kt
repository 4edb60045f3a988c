/*
 * Fetches company contacts and caches them as JSON under "contacts-company" in the region's shared
 * preferences; a failed status removes that entry before throwing ApiException.
 */
package app.card.sync

import app.api.ApiException
import app.core.AppHelper
import network.ContactsApi
import services.InfoHelperImpl
import app.user.UserManager
import com.google.gson.Gson
import ru.cyvezo.transport.api.models.info.ContactsResponseData
import ru.cyvezo.transport.utils.SettingsKeys

class ContactsSync(private val repository: CompanyInfo) {
    suspend fun sync(): Boolean {
        val response = ((repository.infoHelper as InfoHelperImpl).contactsApi as ContactsApi).fetch()
        // Status 7 is handled like a successful response
        if (response.status != 0 && response.status != 7) {
            val groupName = SettingsKeys.getRegionalSettingsGroupName(UserManager.getRegion())
            // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously, so the stale entry
            // is gone before the exception propagates.
            val editor = AppHelper.getAppContext().getSharedPreferences(groupName, 0).edit()
            editor.remove("contacts-company")
            editor.commit()
            throw ApiException(response.status)
        }
        val gson = Gson()
        val groupName = SettingsKeys.getRegionalSettingsGroupName(UserManager.getRegion())
        // Null data or a null contact serialises to the JSON string "null", which is still stored.
        val contactJson = gson.toJson((response.data as ContactsResponseData?)?.contact).toString()
        val prefs = AppHelper.getAppContext().getSharedPreferences(groupName, 0)
        val editor = prefs.edit()
        editor.putString("contacts-company", contactJson)
        // The Boolean reports whether commit succeeded.
        return editor.commit()
    }
}
