package app.account.flow

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardDataResponseData
import ru.cyvezo.transport.api.models.card.CardFieldResponseData
import ru.cyvezo.transport.api.models.card.CardIssueResponseData
import ru.cyvezo.transport.api.models.card.CardKeysResponseData
import ru.cyvezo.transport.api.models.card.CardListResponseData
import ru.cyvezo.transport.api.models.card.CardOptionsResponseData
import ru.cyvezo.transport.api.models.card.CardPurchaseResponseData
import ru.cyvezo.transport.api.models.card.CardStateResponseData
import ru.cyvezo.transport.api.models.card.CardStatusResponseData
import ru.cyvezo.transport.api.models.card.CardSyncResponseData
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile

/**
 * Every card call of the backend behind a session check. A card is named either by its raw
 * bytes (cardId, cardData) or by its number.
 */
interface CardHelper {
    suspend fun purchaseCard(
        cardId: ByteArray?, cardData: ByteArray?, regionId: Int?, productId: Int, tariffId: Int,
        amount: Int, count: Int, paymentType: Int, description: String?
    ): ApiResponse<CardPurchaseResponseData>

    suspend fun purchaseCardWithKeys(
        cardId: ByteArray?, cardData: ByteArray?, keyVersion: Int?, regionId: Int?, productId: Int,
        tariffId: Int, amount: Int, count: Int, paymentType: Int, description: String?
    ): ApiResponse<CardPurchaseResponseData>

    suspend fun purchaseCardByNumber(
        requestType: Int, keyVersion: Int?, cardNumber: String?, regionId: Int?, productId: Int,
        tariffId: Int, amount: Int, count: Int, paymentType: Int, description: String?
    ): ApiResponse<CardPurchaseResponseData>

    suspend fun getCardColor(cardId: Int): ApiResponse<CardColor?>
    suspend fun getCardData(cardNumber: String?, cardCode: String?): ApiResponse<CardDataResponseData?>
    suspend fun getCardField(fieldName: String?): ApiResponse<CardFieldResponseData?>
    suspend fun getCardKeys(keyType: Int, cardId: ByteArray?, regionId: Int?): ApiResponse<CardKeysResponseData?>

    suspend fun getCardOptions(cardId: ByteArray?, cardData: ByteArray?, regionId: Int?): ApiResponse<CardOptionsResponseData>
    suspend fun getCardOptionsWithLimit(cardId: ByteArray?, cardData: ByteArray?, keyVersion: Int?, regionId: Int?): ApiResponse<CardOptionsResponseData>
    suspend fun getCardOptionsPage(requestType: Int, keyVersion: Int?, cardNumber: String?, regionId: Int?): ApiResponse<CardOptionsResponseData>

    suspend fun getCardProfile(profileId: Int): ApiResponse<CardProfile>
    suspend fun getCardProfileList(): ApiResponse<List<CardProfile>>

    suspend fun getCardState(cardId: ByteArray?, cardData: ByteArray?, regionId: Int?): ApiResponse<CardStateResponseData>
    suspend fun getCardStateWithLimit(cardId: ByteArray?, cardData: ByteArray?, keyVersion: Int?, regionId: Int?): ApiResponse<CardStateResponseData>
    suspend fun getCardStateByPage(requestType: Int, keyVersion: Int?, cardNumber: String?, regionId: Int?): ApiResponse<CardStateResponseData>

    suspend fun syncCard(
        cardId: ByteArray?, cardData: ByteArray?, balance: Int, tripCount: Int, syncType: Int,
        keyVersion: Int?, regionId: Int?
    ): ApiResponse<CardSyncResponseData>

    suspend fun listCards(): ApiResponse<CardListResponseData?>
    suspend fun getCardStatus(cardNumber: String?, cardCode: String?): ApiResponse<CardStatusResponseData>
    suspend fun issueCard(
        cardName: String?, paymentAmount: Int?, paymentType: Int?, keySuffix: String?, cardType: Int?
    ): ApiResponse<CardIssueResponseData?>
}
