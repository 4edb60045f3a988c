package app.card.sync

import app.account.flow.CardApi
import app.analytics2.AppState
import app.api.ApiException

/**
 * Removes this app's registration (the account id, AppState.getAppId()) for the given region group before the region
 * is changed. A non-zero status is thrown as [ApiException].
 */
class CardRequestJob(
    private val helpers: HelperBundle,
    private val group: Int
) {
    suspend fun run() {
        val status = (helpers.appHelper as CardApi).removeApp(AppState.getAppId().toString(), group).status
        if (status != 0) throw ApiException(status)
    }
}
