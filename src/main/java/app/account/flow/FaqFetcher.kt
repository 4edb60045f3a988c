/*
 * Loads the FAQ list or a single FAQ entry. Each load first calls the session helper's
 * checkSession(false) and returns that status at once if it is not 0. When the device is bound and
 * the response has status 6, the login helper's relogin runs. If relogin succeeds, the same method
 * runs again from the top, session check included. If relogin fails, its status is returned
 * instead of FAQ data.
 */
package app.account.flow

import app.analytics2.SecureSettings
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.faq.FaqListResponseData
import ru.cyvezo.transport.api.models.faq.FaqResponseData

class FaqFetcher(
    private val sessionHelper: SessionHelper,
    private val faqListRequest: FaqListRequest,
    private val faqRequest: FaqRequest
) : FaqHelper {
    override suspend fun loadFaqList(): ApiResponse<FaqListResponseData?> {
        val session = sessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)
        val response = faqListRequest.fetch()
        // Status 6 while bound: log in again and repeat the request
        if (SecureSettings.isBound() && response.status == 6) {
            val relogin = sessionHelper.loginHelper.relogin()
            if (relogin.status != 0) return ApiResponse.result(relogin.status)
            return loadFaqList()
        }
        return response
    }

    /**
     * Same gate and retry as loadFaqList, with faqId passed unchanged to each repeat.
     */
    override suspend fun loadFaq(faqId: Int): ApiResponse<FaqResponseData?> {
        val session = sessionHelper.checkSession(false)
        if (session.status != 0) return ApiResponse.result(session.status)
        val response = faqRequest.fetch(faqId)
        // Status 6 while bound: log in again and repeat the request
        if (SecureSettings.isBound() && response.status == 6) {
            val relogin = sessionHelper.loginHelper.relogin()
            if (relogin.status != 0) return ApiResponse.result(relogin.status)
            return loadFaq(faqId)
        }
        return response
    }
}
