/*
 * Fetches the regulations URL through the repository's info helper and keeps the regional
 * preferences entry "documents" in step with it. DocumentsLoadJob runs this on the IO dispatcher
 * and swallows its exceptions.
 */
package app.card.sync

import app.analytics2.SecureSettings
import android.content.Context
import network.RegulationsApi
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.info.RegulationsResponseData
import ru.cyvezo.transport.utils.SettingsKeys
import app.api.ApiException
import services.InfoHelperImpl

class RegulationsLoader(
    private val repository: ContactsRepository
) {
    suspend fun load(): Boolean {
        val content = ((repository.infoHelper as InfoHelperImpl).regulationsApi as RegulationsApi).fetch()
        val status = content.status
        val regionalGroup = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.regionGroup)
        // Statuses 0 and 7 are both accepted, and absent data writes an empty string.
        if (status == 0 || status == 7) {
            val url = (content.data as RegulationsResponseData?)?.url ?: ""
            return App.appContext.getSharedPreferences(regionalGroup, Context.MODE_PRIVATE)
                .edit().also { it.putString("documents", url) }.commit()
        } else {
            // Other statuses clear the entry before throwing ApiException, so no stale URL is left
            // behind.
            App.appContext.getSharedPreferences(regionalGroup, Context.MODE_PRIVATE)
                .edit().also { it.remove("documents") }.commit()
            throw ApiException(status)
        }
    }
}
