package app.card.sync

import app.api.ApiException
import app.account.flow.CardApi

/** Throws [ApiException] when the returned status is non-zero. */
class ApiStatusCheck2(
    private val helpers: HelperBundle,
    private val appId: Int
) {
    suspend fun check() {
        // Any appHelper that is not a CardApi throws ClassCastException here.
        val apiStatus = (helpers.appHelper as CardApi).checkStatus(appId, 1).status
        if (apiStatus != 0) {
            throw ApiException(apiStatus)
        }
    }
}
