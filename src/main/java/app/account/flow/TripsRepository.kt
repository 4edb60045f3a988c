/*
 * Loads trips for one card behind a session check, then relogins and retries on status 6. Unlike
 * the favorite-card methods, this retry does not depend on SecureSettings.
 */
package app.account.flow

import app.trips.TripsListRequest
import ru.cyvezo.transport.api.models.ApiResponse

class TripsRepository(
    private val sessionHelper: SessionHelper,
    private val tripsListRequest: TripsListRequest
) : TripsSource {
    override suspend fun loadTrips(cardSource: String): ApiResponse<*> {
        val session = sessionHelper.checkSession(true)
        if (session.status != 0) {
            return ApiResponse.result(session.status)
        }
        val result = tripsListRequest.call(cardSource)
        if (result.status != 6) {
            return result
        }
        val relogin = sessionHelper.loginHelper.relogin()
        if (relogin.status != 0) {
            return ApiResponse.result(relogin.status)
        }
        // The retry repeats the session check as well.
        return loadTrips(cardSource)
    }
}
