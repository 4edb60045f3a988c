/*
 * Reads company texts and contacts stored earlier as strings in SharedPreferences, parsing the
 * JSON ones with Gson. The about text comes from the fixed "settings" file under a key built from
 * the region code and type, while contacts, offer and documents come from a file whose name is
 * derived from the region group. Each reader swallows exceptions and falls back to an empty string
 * or null, so callers cannot tell a missing value from a failed read.
 */
package app.card.sync

import android.content.Context
import com.google.gson.Gson
import app.account.flow.CipherStream
import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.core.AppHelper
import ru.cyvezo.transport.api.models.info.AboutResponseData
import ru.cyvezo.transport.api.models.info.ContactItem
import ru.cyvezo.transport.utils.SettingsKeys

class CompanyInfo(val infoHelper: CipherStream) {
    companion object {
        @JvmStatic
        fun getAboutText(type: String): String {
            var text = ""
            try {
                val gson = Gson()
                val json = AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getString("about-company-" + AppState.regionCode + "-$type", "")
                if (!json.isNullOrEmpty()) {
                    val data = gson.fromJson<AboutResponseData>(json, AboutResponseData::class.java)
                    // A stored object without text yields an empty string.
                    text = data.text ?: ""
                }
            } catch (_: Exception) {}
            return text
        }
        @JvmStatic
        fun getContactItem(): ContactItem? {
            var item: ContactItem? = null
            try {
                val group = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                val gson = Gson()
                val json = AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE).getString("contacts-company", "")
                if (!json.isNullOrEmpty()) {
                    // Malformed JSON throws inside the try, so the result stays null.
                    item = gson.fromJson(json, ContactItem::class.java)
                }
            } catch (_: Exception) {}
            return item
        }
        @JvmStatic
        fun getOffer(): String {
            var text = ""
            try {
                val group = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                val json = AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE).getString("offer", "")
                // Offer and documents are returned as stored, without any JSON parsing.
                text = json ?: ""
            } catch (_: Exception) {}
            return text
        }
        @JvmStatic
        fun getDocuments(): String {
            var text = ""
            try {
                val group = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                val json = AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE).getString("documents", "")
                text = json ?: ""
            } catch (_: Exception) {}
            return text
        }
    }

    /** Instance form of the companion reader, for callers that hold the registry's infoWorker. */
    @JvmName("contactItemOfInstance")
    fun getContactItem(): ContactItem? = Companion.getContactItem()
}
