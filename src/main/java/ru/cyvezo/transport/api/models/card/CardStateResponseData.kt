/*
 * Wraps a single CardStateItem under the state field and adds nothing else.
 */
package ru.cyvezo.transport.api.models.card

data class CardStateResponseData(
    val state: CardStateItem
)
