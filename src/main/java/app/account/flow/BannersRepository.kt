/*
 * Loads the banner list or a single banner by ID, with a session check before each request. Each
 * load asks the login-gated helper to check the session and stops with that status if it is
 * nonzero. Otherwise it sends the request. When SecureSettings.refreshRegionId() returns true and
 * the response status is 6, it reauthorizes through the helper's authenticator and calls itself
 * again.
 */
package app.account.flow

import app.analytics2.SecureSettings
import app.banners.BannerRequest
import app.banners.BannersListRequest
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.banner.BannerResponseData
import ru.cyvezo.transport.api.models.banner.BannersListResponseData

class BannersRepository(
    private val sessionHelper: SessionHelper,
    private val bannersListRequest: BannersListRequest,
    private val bannerRequest: BannerRequest,
) : BannersDataSource {

    /**
     * The cast runs on every access, so a SessionHelper of another type throws ClassCastException
     * at the first load, not at construction.
     */
    private val loginGatedSessionHelper get() = sessionHelper as LoginGatedSessionHelper

    override suspend fun loadBannersList(): ApiResponse<BannersListResponseData?> {
        val session = loginGatedSessionHelper.checkSession(false)
        // A nonzero session status is wrapped by ApiResponse.result, and the banner request is
        // skipped.
        if (session.status != 0) return ApiResponse.result(session.status)

        val response = bannersListRequest.getBanners()
        // Status 6: re-authorize, then retry the request
        if (!SecureSettings.refreshRegionId() || response.status != 6) {
            return response
        }
        val reloginResponse = loginGatedSessionHelper.authenticator.reauthorize()
        // A failed reauthorization ends the call with the reauthorization status, not the earlier
        // status 6.
        if (reloginResponse.status != 0) return ApiResponse.result(reloginResponse.status)
        // The recursive call repeats the whole sequence, including the session check. Each further
        // status 6 triggers another reauthorization.
        return loadBannersList()
    }

    override suspend fun loadBanner(bannerId: Int): ApiResponse<BannerResponseData?> {
        val session = loginGatedSessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)

        val response = bannerRequest.getBanner(bannerId)
        // Status 6: re-authorize, then retry the request
        if (!SecureSettings.refreshRegionId() || response.status != 6) {
            return response
        }
        val reloginResponse = loginGatedSessionHelper.authenticator.reauthorize()
        if (reloginResponse.status != 0) return ApiResponse.result(reloginResponse.status)
        return loadBanner(bannerId)
    }
}
