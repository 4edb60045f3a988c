/*
 * Runs five favorite-card server requests (add, edit, list, remove, reorder) through one shared
 * session flow. Each method checks the session, sends its request, and on status 6 (when
 * SecureSettings.refreshRegionId() allows it) asks the login helper to relogin and then calls
 * itself again with the same arguments. The class keeps no state of its own between calls.
 */
package app.account.flow

import app.analytics2.SecureSettings
import favorite.FavoriteAddService
import favorite.FavoriteCardEditRequest
import favorite.FavoriteCardRemoveRequest
import favorite.FavoriteCardsListRequest
import favorite.FavoriteCardsOrderRequest
import ru.cyvezo.transport.api.models.ApiResponse

/**
 * Each injected request object serves exactly one of the five methods below.
 */
class FavoriteCardsRepository(
    val sessionHelper: SessionHelper,
    val favoriteCardsListRequest: FavoriteCardsListRequest,
    val favoriteCardsOrderRequest: FavoriteCardsOrderRequest,
    val favoriteCardAddRequest: FavoriteAddService,
    val favoriteCardEditRequest: FavoriteCardEditRequest,
    val favoriteCardRemoveRequest: FavoriteCardRemoveRequest
) : FavoriteCardsSource {
    override suspend fun addCard(
        cardSource: String,
        sortOrder: Int?,
        alias: String?
    ): ApiResponse<*> {
        val session = sessionHelper.checkSession(true)
        // Any non-zero status from checkSession is passed back as a bare result, and the add
        // request is never sent.
        if (session.status != 0) {
            return ApiResponse.result(session.status)
        }
        val result = favoriteCardAddRequest.add(cardSource, sortOrder, alias)
        // refreshRegionId() is checked first, so it runs after every request, even when the status
        // is not 6. If it returns false, the result comes back as is, status 6 included.
        if (!SecureSettings.refreshRegionId() || result.status != 6) {
            return result
        }
        val relogin = sessionHelper.loginHelper.relogin()
        if (relogin.status != 0) {
            return ApiResponse.result(relogin.status)
        }
        // The retry re-enters the whole method, session check included. It keeps looping while
        // each attempt returns 6 and relogin returns 0.
        return addCard(cardSource, sortOrder, alias)
    }

    override suspend fun editCard(cardSource: String, sortOrder: Int?, alias: String): ApiResponse<*> {
        val session = sessionHelper.checkSession(true)
        if (session.status != 0) {
            return ApiResponse.result(session.status)
        }
        val result = favoriteCardEditRequest.edit(cardSource, sortOrder, alias)
        if (!SecureSettings.refreshRegionId() || result.status != 6) {
            return result
        }
        val relogin = sessionHelper.loginHelper.relogin()
        if (relogin.status != 0) {
            return ApiResponse.result(relogin.status)
        }
        // Same flow as addCard, except that alias cannot be null here.
        return editCard(cardSource, sortOrder, alias)
    }

    override suspend fun loadCards(): ApiResponse<*> {
        val session = sessionHelper.checkSession(true)
        if (session.status != 0) {
            return ApiResponse.result(session.status)
        }
        val result = favoriteCardsListRequest.fetchList()
        if (!SecureSettings.refreshRegionId() || result.status != 6) {
            return result
        }
        val relogin = sessionHelper.loginHelper.relogin()
        if (relogin.status != 0) {
            return ApiResponse.result(relogin.status)
        }
        // loadCards takes no arguments, so the retry just repeats the list fetch.
        return loadCards()
    }

    override suspend fun removeCard(cardSource: String): ApiResponse<*> {
        val session = sessionHelper.checkSession(true)
        if (session.status != 0) {
            return ApiResponse.result(session.status)
        }
        val result = favoriteCardRemoveRequest.remove(cardSource)
        if (!SecureSettings.refreshRegionId() || result.status != 6) {
            return result
        }
        val relogin = sessionHelper.loginHelper.relogin()
        if (relogin.status != 0) {
            return ApiResponse.result(relogin.status)
        }
        return removeCard(cardSource)
    }

    override suspend fun reorderCards(orderedCardSources: List<String>): ApiResponse<*> {
        val session = sessionHelper.checkSession(true)
        if (session.status != 0) {
            return ApiResponse.result(session.status)
        }
        val result = favoriteCardsOrderRequest.reorder(orderedCardSources)
        if (!SecureSettings.refreshRegionId() || result.status != 6) {
            return result
        }
        val relogin = sessionHelper.loginHelper.relogin()
        if (relogin.status != 0) {
            return ApiResponse.result(relogin.status)
        }
        // The same orderedCardSources list is sent again on retry.
        return reorderCards(orderedCardSources)
    }
}
