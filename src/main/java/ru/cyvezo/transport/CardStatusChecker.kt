package ru.cyvezo.transport

import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

class CardStatusChecker(
    private val cardService: CardService,
    private val cardVid: String,
    private val statusResult: Ref.IntRef
) {
    /**
     * CardStatusChecker.check() writes a result code into statusResult. A code is written only on
     * the paths below; any exception before then leaves the caller's value as it was.
     */
    suspend fun check() {
        try {
            // cardVid holds a card number here, and the lookup turns it into a vid.
            var cardVid2 = cardService.virtualCipurseWorker.findCardVidByNumber(cardVid)
            if (cardVid2.isNullOrEmpty()) {
                val restorePath = cardService.virtualCipurseWorker.getRestoreCardVidByNumber(cardVid)
                // When the direct lookup fails, each stored vid is Base64-decoded, hashed with
                // SHA-256 and hex-encoded, and the first one equal to restorePath is used.
                for (item in cardService.virtualCipurseWorker.getUserCardsList()) {
                    val carCdVid = Base64Util.toBytes(item)
                    val base64 = ByteCodec.toHex(MessageDigest.getInstance("SHA-256", "SC").apply {
                        update(carCdVid)
                    }.digest())
                    if (base64 == restorePath) {
                        cardVid2 = item
                        break
                    }
                }
            }
            CardService.restoreSecretKey(cardService)
            // With no local vid, the remote card list decides: a card with that number and status
            // 200 gives 2, any other status gives 3, and no such card gives 4. If the request
            // fails, the result is left unchanged.
            if (cardVid2.isNullOrEmpty()) {
                try {
                    val cardList = cardService.cardWorker.fieldSource().getCards()
                    val cardItem = cardList.firstOrNull { it.number == cardVid }
                    statusResult.element = if (cardItem != null) {
                        if (cardItem.status == 200) 2 else 3
                    } else 4
                } catch (e: Exception) {
                }
            } else {
                // Falls back to the locally stored status when the remote one cannot be read.
                val status = try {
                    cardService.cardWorker.fieldSource().getCardStatus(cardVid2)
                } catch (e: Exception) {
                    cardService.virtualCipurseWorker.getCardLastStatus(cardVid2)
                }
                // A status of -2 or 3 gives 1, 200 gives 0, and any other value gives -1.
                statusResult.element = if (status != -2 && status != 3) {
                    if (status != 200) -1 else 0
                } else 1
            }
            // The key is cleared only when this run's restore made it ready.
            if (cardService.keyReady) {
                CardService.clearSecretKey(cardService)
            }
        } catch (e: Exception) {
        }
    }
}
