/*
 * Submits a card purchase. It signs the call, packs the card, operation and payment data into
 * three separately encrypted JSON sections, posts them, and decodes the created operation from the
 * reply. Each section follows the same path: Gson JSON, then UTF-8 bytes, then encryption with the
 * secondary key, then Base64. The reply is checked for HTTP success, then for a zero body status,
 * then decrypted, and these outcomes return the HTTP code, the server status or -1.
 */
package app.card.api

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.SecureSettings
import com.google.gson.Gson
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardPurchaseOperationItem
import ru.cyvezo.transport.api.models.card.CardPurchasePaymentItem
import ru.cyvezo.transport.api.models.card.CardPurchaseRequestBody
import ru.cyvezo.transport.api.models.card.CardPurchaseResponseData
import ru.cyvezo.transport.api.models.card.CardRequestParam
import ru.cyvezo.transport.utils.PromoCampaignHelper

class CardPurchaseRepository(private val api: ApiService) : CardPurchaseSource {

    override suspend fun purchase(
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
    ): ApiResponse<CardPurchaseResponseData> {

        // loadPromoCampaign is called with the top-up action before any part of the request is
        // built or sent.
        PromoCampaignHelper.loadPromoCampaign(PromoCampaignHelper.topupAction)

        // The signed string joins the fields with no separator. Null fields add nothing and byte
        // keys are Base64-encoded first, and the order is fixed: min and max come before keyB,
        // then the two NFC ints, the QR code, the operation type, the payment type and the
        // operation id. For example, serialNumber null with keyA null and minBalance 3 puts "3"
        // directly after the card id.
        val signature = AppUtils.sign(
            StringBuilder().append(AppState.appId).append(cardId)
                .append(serialNumber ?: "")
                .append(keyA?.let { ByteCodec.toBase64(it) } ?: "")
                .append(minBalance ?: "")
                .append(maxBalance ?: "")
                .append(keyB?.let { ByteCodec.toBase64(it) } ?: "")
                .append(nfcUidLegacy)
                .append(nfcUidHex)
                .append(qrCode ?: "")
                .append(operationType)
                .append(paymentType)
                .append(operationId)
                .append("")
                .toString()
        )

        val gson = Gson()

        // Build the card request parameter object
        val cardParams = CardRequestParam(
            mode = cardId,
            number = serialNumber,
            uid = keyA?.let { ByteCodec.toBase64(it) },
            type = minBalance,
            sector = maxBalance,
            image = keyB?.let { ByteCodec.toBase64(it) }
        )

        val encryptedCardJson = gson.toJson(cardParams).toString()
        val encryptedCard = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(Base64Util.toUtf8Bytes(encryptedCardJson))
        )

        // A non-empty QR code forces payment type 0
        val effectivePaymentType = if (qrCode.isNullOrEmpty()) paymentType else 0

        // operationId is sent as amount and the chosen payment type as remember. Campaign and
        // referrer are always null here.
        val paymentItem = CardPurchasePaymentItem(
            type = operationType,
            amount = operationId,
            remember = effectivePaymentType,
            id = qrCode,
            campaign = null,
            referrer = null
        )

        // The two NFC integers travel in their own encrypted section, as type and series.
        val operationParams = CardPurchaseOperationItem(
            type = nfcUidLegacy,
            series = nfcUidHex
        )

        val encryptedPayment = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(
                Base64Util.toUtf8Bytes(gson.toJson(paymentItem).toString())
            )
        )
        val encryptedOperation = ByteCodec.toBase64(
            SecureSettings.encryptWithSecondaryKey(
                Base64Util.toUtf8Bytes(gson.toJson(operationParams).toString())
            )
        )

        val requestBody = CardPurchaseRequestBody(
            card = encryptedCard,
            operation = encryptedOperation,
            payment = encryptedPayment
        )

        val response = api.purchaseCard(
            AppState.appId,
            AppUtils.apiKey!!,
            signature,
            requestBody
        )

        if (!response.raw().isSuccessful) {
            return ApiResponse.result<CardPurchaseResponseData>(response.raw().code)
        }

        val body = response.body()!!
        if (body.status != 0) {
            return ApiResponse.result<CardPurchaseResponseData>(body.status)
        }

        // The created operation is read from the Base64 operation field, decrypted with the
        // secondary key and parsed with Gson. A missing field, bad Base64, a decryption error or
        // malformed JSON all end in -1.
        return try {
            val encodedOperation = body.operation!!
            val rawBytes = Base64Util.decodeBase64(encodedOperation)
            val decrypted = AppUtils.secureSettings.decryptWithSecondaryKey(rawBytes)
            val jsonStr = String(decrypted, Charsets.UTF_8)
            val operationData = gson.fromJson(jsonStr, CardCreatedOperation::class.java)
            ApiResponse.result<CardPurchaseResponseData>(
                body.status,
                CardPurchaseResponseData(createdOperation = operationData)
            )
        } catch (_: Exception) {
            ApiResponse.result<CardPurchaseResponseData>(-1)
        }
    }
}
