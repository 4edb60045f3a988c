/*
 * Fetches the offer URL through the repository's info helper and keeps the region's private
 * preferences entry "offer" in step with the server's answer.
 */
package app.card.sync

import app.analytics2.SecureSettings
import android.content.Context
import network.OfferApi
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.info.OfferResponseData
import ru.cyvezo.transport.utils.SettingsKeys
import app.api.ApiException
import services.InfoHelperImpl

class OfferLoader(
    private val repository: ContactsRepository
) {
    /**
     * Returns the commit result, which is true when the URL was written.
     */
    suspend fun load(): Boolean {
        val content = ((repository.infoHelper as InfoHelperImpl).offerApi as OfferApi).fetch()
        val status = content.status
        val regionalGroup = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.regionGroup)
        // Statuses 0 and 7 both count as success, and missing data stores an empty string.
        if (status == 0 || status == 7) {
            val url = (content.data as OfferResponseData?)?.url ?: ""
            return App.appContext.getSharedPreferences(regionalGroup, Context.MODE_PRIVATE)
                .edit().also { it.putString("offer", url) }.commit()
        } else {
            // Any other status removes the stored URL and then throws ApiException with that
            // status.
            App.appContext.getSharedPreferences(regionalGroup, Context.MODE_PRIVATE)
                .edit().also { it.remove("offer") }.commit()
            throw ApiException(status)
        }
    }
}
