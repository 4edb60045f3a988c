/*
 * Wraps one non-null CardOptionsItem under an options field.
 */
package ru.cyvezo.transport.api.models.card

data class CardOptionsResponseData(
    val options: CardOptionsItem,
)
