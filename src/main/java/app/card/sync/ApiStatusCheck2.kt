package app.card.sync

import app.api.ApiException
import app.account.flow.CardApi

/** Throws [ApiException] when the returned status is non-zero. */
class ApiStatusCheck2(
    private val helpers: HelperBundle,
    private val appId: Int
) {
    /** The reset job's form; the third argument is an unused continuation slot. */
    constructor(helpers: HelperBundle, appId: Int, continuation: Any?) : this(helpers, appId)

    suspend fun run() = check()

    suspend fun check() {
        // Any appHelper that is not a CardApi throws ClassCastException here.
        val apiStatus = (helpers.appHelper as CardApi).removeApp(appId.toString(), 1).status
        if (apiStatus != 0) {
            throw ApiException(apiStatus)
        }
    }
}
