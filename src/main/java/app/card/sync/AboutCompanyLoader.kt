/*
 * Keeps a cached about-company record (server update stamp plus text) as JSON in the "settings"
 * preferences, and refreshes it only when the server's stamp is newer than the cached one. load()
 * reads the cache first, then asks the server for the stamp alone (MODE_UPDATED), and only when
 * that is newer does it ask for the text (MODE_TEXT) and store both. A failing status from either
 * request removes the cached entry and throws ApiException. load() returns commit()'s Boolean when
 * it removes the entry without an error, and Unit otherwise.
 */
package app.card.sync

import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.api.ApiException
import app.common.ErrorLogger
import com.google.gson.Gson
import ru.cyvezo.transport.api.models.info.AboutMode
import ru.cyvezo.transport.api.models.info.AboutResponseData

class AboutCompanyLoader(val repository: InfoRepository, val code: String?) {

    @Throws(Exception::class)
    suspend fun load(): Any {
        val gson = Gson()
        // The key is built by string concatenation, so a null code appears as the text "null" in
        // the key rather than failing.
        val key = "about-company-" + AppState.h + "-" + code
        val prefs = ErrorLogger.getStringPref("settings", 0, key, "")
        // A missing or empty cache becomes a record with both fields null, which the stamp check
        // below treats as stale.
        val aboutData = if (prefs.isNullOrEmpty()) AboutResponseData(null, null) else gson.fromJson(prefs, AboutResponseData::class.java)
        // When both settings checks return false, the cached entry is dropped and no request is
        // made.
        if (!SecureSettings.refreshRegionId() && !SecureSettings.needsKeyReset()) {
            val editor = AppHelper.getAppContext().getSharedPreferences("settings", 0).edit()
            editor.remove(key)
            return editor.commit()
        } else {
            val updateResponse = repository.infoHelper.fetchAbout(AboutMode.MODE_UPDATED)
            // statuses 0 and 7 both count as success
            if (updateResponse.status != 0 && updateResponse.status != 7) {
                val editor = AppHelper.getAppContext().getSharedPreferences("settings", 0).edit()
                editor.remove(key)
                editor.commit()
                throw ApiException(updateResponse.status)
            } else {
                val checkData = updateResponse.data?.updated
                if (!checkData.isNullOrEmpty()) {
                    val cachedUpdate = aboutData.updated
                    // The text is fetched when there is no cached stamp or the cached stamp parses
                    // to fewer milliseconds than the server's; for example, cached 1000 against
                    // server 2000 fetches, while equal values keep the cache.
                    if (cachedUpdate.isNullOrEmpty() || !(SecureSettings.parseDateToMillis(aboutData.updated) >= SecureSettings.parseDateToMillis(updateResponse.data!!.updated!!))) {
                        val textResponse = repository.infoHelper.fetchAbout(AboutMode.MODE_TEXT)
                        if (textResponse.status != 0 && textResponse.status != 7) {
                            val editor = AppHelper.getAppContext().getSharedPreferences("settings", 0).edit()
                            editor.remove(key)
                            editor.commit()
                            throw ApiException(textResponse.status)
                        } else {
                            val serverText = textResponse.data?.text
                            // An empty text leaves the old entry untouched, yet load() still
                            // returns Unit.
                            if (!serverText.isNullOrEmpty()) {
                                // The record stores the stamp from the first response, so the next
                                // call compares against that stamp.
                                val savedObject = AboutResponseData(updateResponse.data!!.updated!!, serverText)
                                val serializedForm = gson.toJson(savedObject)
                                val editor = AppHelper.getAppContext().getSharedPreferences("settings", 0).edit()
                                editor.putString(key, serializedForm)
                                editor.commit()
                            }
                            return Unit
                        }
                    } else {
                        return Unit
                    }
                } else {
                    // When the server sends no stamp, the cached entry is removed.
                    val editor = AppHelper.getAppContext().getSharedPreferences("settings", 0).edit()
                    editor.remove(key)
                    return editor.commit()
                }
            }
        }
    }
}
