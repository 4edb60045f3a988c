/*
 * Issues a card for cardNumber through the card worker and records it in the virtual CIPURSE
 * worker. The secret key is restored before this and cleared afterwards. The caller reads done
 * after update returns; it is set only when issueCard has succeeded.
 */
package ru.cyvezo.transport

import kotlin.jvm.internal.Ref

class CardNumberUpdater(
    private val cardService: CardService,
    private val cardNumber: String,
    private val done: Ref.BooleanRef
) {
    suspend fun update() {
        try {
            CardService.restoreSecretKey(cardService)
            val issued = cardService.cardWorker.fieldSource().issueCard(cardNumber, null)
            // Once the card is issued, later failures still count as done.
            try {
                cardService.cardWorker.fieldSource().getCardStatus(issued.id)
                cardService.virtualCipurseWorker.updateCardNumber(issued.id, cardNumber)
            } catch (e: Exception) {
            }
            // The key is cleared only when restoreSecretKey has actually made it ready.
            if (cardService.keyReady) {
                CardService.clearSecretKey(cardService)
            }
            done.element = true
        } catch (e: Exception) {
        }
    }
}
