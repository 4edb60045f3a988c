package app.card.sync

import app.account.flow.CardApi
import app.api.ApiException

/**
 * Removes the app registration [appId] kept for another region group ([regionId] is that group's
 * region item). A non-zero status is thrown as [ApiException].
 */
class CardActivationJob(
    private val helpers: HelperBundle,
    private val regionId: Int,
    private val appId: Int
) {
    suspend fun run() {
        val status = (helpers.appHelper as CardApi).removeApp(appId.toString(), regionId).status
        if (status != 0) throw ApiException(status)
    }
}
