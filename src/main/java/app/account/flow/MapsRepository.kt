/*
 * Loads map lists and single maps for an account, with a session check before each request and
 * reauthorization plus retry on status 6. The plain loads call checkSession, send the request,
 * then reauthorize and call themselves again when SecureSettings.refreshRegionId() is true and the
 * status is 6. The paged loads call checkAccountSession with the account and limit, and use the
 * cached request variants. They retry only when the limit is positive, through
 * reauthorizeWithLimit. A nonzero status from the session check or from reauthorization ends any
 * call with that status.
 */
package app.account.flow

import app.analytics2.SecureSettings
import app.maps2.MapRequest
import app.maps2.MapsListRequest
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.map.MapResponseData
import ru.cyvezo.transport.api.models.map.MapsListResponseData

class MapsRepository(
    private val sessionHelper: SessionHelper,
    private val mapsListRequest: MapsListRequest,
    private val mapRequest: MapRequest,
) : MapApi {

    /**
     * The getter casts on each access, so a SessionHelper of another type fails with
     * ClassCastException at the first load.
     */
    private val loginGatedSessionHelper get() = sessionHelper as LoginGatedSessionHelper

    override suspend fun loadMapsList(accountId: Int): ApiResponse<MapsListResponseData?> {
        val session = loginGatedSessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)

        val response = mapsListRequest.getMaps(accountId)
        // Status 6: re-authorize, then retry the request
        if (!SecureSettings.refreshRegionId() || response.status != 6) {
            return response
        }
        val reloginResponse = loginGatedSessionHelper.authenticator.reauthorize()
        if (reloginResponse.status != 0) return ApiResponse.result(reloginResponse.status)
        return loadMapsList(accountId)
    }

    override suspend fun loadMap(accountId: Int, mapId: Int): ApiResponse<MapResponseData?> {
        val session = loginGatedSessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)

        val response = mapRequest.getMap2(accountId, mapId)
        // Status 6: re-authorize, then retry the request
        if (!SecureSettings.refreshRegionId() || response.status != 6) {
            return response
        }
        val reloginResponse = loginGatedSessionHelper.authenticator.reauthorize()
        if (reloginResponse.status != 0) return ApiResponse.result(reloginResponse.status)
        return loadMap(accountId, mapId)
    }

    override suspend fun loadMapsPage(accountId: Int, limit: Int?): ApiResponse<MapsListResponseData?> {
        // Unlike the plain loads, this session check is given the account and page limit.
        val session = loginGatedSessionHelper.checkAccountSession(accountId, limit, false)
        if (session.status != 0) return ApiResponse.result(session.status)

        val response = mapsListRequest.getMapsWithCache(accountId, limit)
        // Status 6 with a positive limit: re-authorize, then retry the request
        if (limit == null || limit <= 0 || response.status != 6) {
            return response
        }
        // After the null check above, limit is smart-cast to Int, and the same account and limit
        // go to reauthorization.
        val reloginResponse = loginGatedSessionHelper.authenticator.reauthorizeWithLimit(accountId, limit)
        if (reloginResponse.status != 0) return ApiResponse.result(reloginResponse.status)
        // The retry reruns checkAccountSession and the cached request with the same arguments.
        return loadMapsPage(accountId, limit)
    }

    override suspend fun loadMapPage(accountId: Int, limit: Int?, page: Int): ApiResponse<MapResponseData?> {
        val session = loginGatedSessionHelper.checkAccountSession(accountId, limit, false)
        if (session.status != 0) return ApiResponse.result(session.status)

        val response = mapRequest.getMapWithCache(accountId, limit, page)
        // Status 6 with a positive limit: re-authorize, then retry the request
        if (limit == null || limit <= 0 || response.status != 6) {
            return response
        }
        val reloginResponse = loginGatedSessionHelper.authenticator.reauthorizeWithLimit(accountId, limit)
        if (reloginResponse.status != 0) return ApiResponse.result(reloginResponse.status)
        // The page number passes through unchanged, so the retry asks for the same page.
        return loadMapPage(accountId, limit, page)
    }
}
