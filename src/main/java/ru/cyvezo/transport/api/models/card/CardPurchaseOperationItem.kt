/*
 * Pairs an integer type with an integer series, both required.
 */
package ru.cyvezo.transport.api.models.card

data class CardPurchaseOperationItem(
    val type: Int,
    val series: Int
)
