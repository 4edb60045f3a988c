package app.card.api

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardDataResponseData
import ru.cyvezo.transport.api.models.card.CardFieldResponseData
import ru.cyvezo.transport.api.models.card.CardIssueCardRequestParam
import ru.cyvezo.transport.api.models.card.CardIssuePaymentItem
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

/** Colour of a card product. */
interface CardColorSource {
    suspend fun fetchColor(cardId: Int): ApiResponse<CardColor?>
}

/** Saved data of a card by its number. */
interface CardDataSource {
    suspend fun fetchCardData(cardId: String, updated: String?): ApiResponse<CardDataResponseData?>
}

/** One card field by name. */
interface CardFieldSource {
    suspend fun fetchField(fieldId: String): ApiResponse<CardFieldResponseData?>
}

/** Issues a new (virtual) card. */
interface CardIssueSource {
    suspend fun issueCard(param: CardIssueCardRequestParam, item: CardIssuePaymentItem?): ApiResponse<CardIssueResponseData?>
}

/** Sector keys of a card. */
interface CardKeysSource {
    suspend fun fetchKeys(cardId: Int, hashCode: ByteArray, sector: Int?): ApiResponse<CardKeysResponseData?>
}

/** The user's cards. */
interface CardListSource {
    suspend fun fetchList(): ApiResponse<CardListResponseData?>
}

/** Purchase options of a card; the card travels as the same encrypted parameters as a state request. */
interface CardOptionsSource {
    suspend fun fetchOptions(
        cardId: Int,
        serialNumber: String?,
        keyA: ByteArray?,
        keyB: ByteArray?,
        minBalance: Int?,
        maxBalance: Int?
    ): ApiResponse<CardOptionsResponseData>
}

/** One card product profile. */
interface CardProfileSource {
    suspend fun fetchProfile(cardId: Int): ApiResponse<CardProfile>
}

/** All card product profiles of the region. */
interface CardProfileListSource {
    suspend fun fetchList(): ApiResponse<List<CardProfile>>
}

/** Buys a product onto a card. */
interface CardPurchaseSource {
    suspend fun purchase(
        cardId: Int,
        serialNumber: String?,
        keyA: ByteArray?,
        keyB: ByteArray?,
        minBalance: Int?,
        maxBalance: Int?,
        nfcUidLegacy: Int,
        nfcUidHex: Int,
        operationType: Int,
        operationId: Int,
        paymentType: Int,
        qrCode: String?
    ): ApiResponse<CardPurchaseResponseData>
}

/** Balance and products written on a card. */
interface CardStateSource {
    suspend fun fetchState(
        cardId: Int,
        serialNumber: String?,
        keyA: ByteArray?,
        keyB: ByteArray?,
        minBalance: Int?,
        maxBalance: Int?
    ): ApiResponse<CardStateResponseData>
}

/** Status of a card by its serial number. */
interface CardStatusSource {
    suspend fun fetchStatus(serialNumber: String, nfcUid: String?): ApiResponse<CardStatusResponseData>
}

/** Sends what was read from a card and gets the pending writes. */
interface CardSyncSource {
    suspend fun syncCards(
        reserved: ByteArray,
        hashedId: ByteArray,
        endDate: Int,
        productCount: Int,
        limitPerDay: Int,
        maxLoyalties: Int?,
        usageCount: Int?
    ): ApiResponse<CardSyncResponseData>
}
