/*
 * Describes one card profile with a required id and period, a nullable name, and price and color
 * that default to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardProfileResponseData(
    val id: Int,
    val name: String?,
    val period: Int,
    val price: Int? = null,
    val color: CardProfileColor? =null
)
