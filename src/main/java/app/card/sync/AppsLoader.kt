/*
 * Fetches the app list through the repository's app helper cast to CardApi, turning any nonzero
 * status into an ApiException.
 */
package app.card.sync

import app.account.flow.CardApi
import ru.cyvezo.transport.api.models.app.AppsListResponseData
import app.api.ApiException

class AppsLoader(private val repository: HelperBundle) {

    suspend fun loadApps(): List<ru.cyvezo.transport.api.models.app.AppItem> {
        val response = (repository.appHelper as CardApi).getAppsList()
        if (response.status != 0) {
            throw ApiException(response.status)
        }

        // Null data yields an empty list.
        val data = response.data as AppsListResponseData?
        return data?.apps ?: emptyList()
    }
}
