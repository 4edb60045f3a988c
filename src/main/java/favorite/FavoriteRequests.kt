package favorite

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsListResponseData

/** Adds a card to the user's favorites; only the status comes back. */
interface FavoriteAddService {
    suspend fun add(cardNumber: String, cardType: Int?, cardName: String?): ApiResponse<Unit>
}

/** Changes a favorite card's type or name. */
interface FavoriteCardEditRequest {
    suspend fun edit(cardNumber: String, cardType: Int?, cardName: String?): ApiResponse<Unit>
}

/** Reads the favorite cards. */
interface FavoriteCardsListRequest {
    suspend fun fetchList(): ApiResponse<FavoriteCardsListResponseData>
}

/** Sends a new order of the favorite cards. */
interface FavoriteCardsOrderRequest {
    suspend fun reorder(orderCards: List<Any?>): ApiResponse<Unit>
}

/** Removes a card from the favorites. */
interface FavoriteCardRemoveRequest {
    suspend fun remove(cardNumber: String): ApiResponse<Unit>
}
