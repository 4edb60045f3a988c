/*
 * Wraps exactly one non-null CardCreatedOperation, so an instance cannot be built without one.
 */
package ru.cyvezo.transport.api.models.card

data class CardPurchaseResponseData(
    val createdOperation: CardCreatedOperation,
)
