/*
 * Requests a card purchase by number and returns the created operation. It first looks up a UID
 * cached for the number and cid. If a UID is found and an operation id other than Int.MIN_VALUE is
 * stored for it, the call throws ApiException(1) without sending the request. Otherwise the cached
 * mapping is removed and the same request is made. A nonzero status is rethrown as ApiException
 * with that status, and unreadable data becomes ApiException(-1).
 */
package app.card.sync

import app.api.ApiException
import app.account.flow.CardRepository
import app.analytics2.AppState
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardPurchaseResponseData
import ru.cyvezo.transport.cache.ImageCache

suspend fun cardPurchaseRequest(
    number: String,
    cid: Int,
    cardContext: CardContext,
    plazaUid: Int,
    client: Int?,
    cashdeskNum: Int,
    payment: Int,
    tip: Int,
    discount: Int,
    date: Int,
    login: String?
): CardCreatedOperation {
    var thisID: ByteArray? = ImageCache.getUIDfromNumber(AppState.cacheKey, number, cid)
    var resp: ApiResponse<*>
    if (thisID == null || thisID.isEmpty()) {
        val repo = cardContext.cardHelper as CardRepository
        resp = repo.purchaseCardByNumber(
            plazaUid,
            client,
            number,
            cid,
            cashdeskNum,
            payment,
            tip,
            discount,
            date,
            login
        )
    } else {
        // a UID is cached for this number: refuse if an operation is recorded for it, else drop the UID
        val operationID =
            ImageCache.getOperationID(AppState.cacheKey, thisID, cid)
        // Only Int.MIN_VALUE lets the purchase go on; any other stored id ends the call here.
        if (operationID > Int.MIN_VALUE)
            throw ApiException(1)
        // The mapping is removed before the request is made, so it stays gone even if the request
        // then fails.
        ImageCache.removeNumberUID(AppState.cacheKey, number)
        val repo = cardContext.cardHelper as CardRepository
        resp = repo.purchaseCardByNumber(
            plazaUid,
            client,
            number,
            cid,
            cashdeskNum,
            payment,
            tip,
            discount,
            date,
            login
        )
    }
    // The status is checked before the cast, so server errors keep their own code rather than
    // becoming -1.
    if (resp.status != 0)
        throw ApiException(resp.status)
    try {
        // A null or differently typed data field throws here and is reported as ApiException(-1).
        return (resp.data as CardPurchaseResponseData).createdOperation
    } catch (e: Exception) {
        throw ApiException(-1)
    }

}
