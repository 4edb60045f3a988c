/*
 * Wraps a non-null list of CardListItem entries under a cards field.
 */
package ru.cyvezo.transport.api.models.card

data class CardListResponseData(
    val cards: List<CardListItem>,
)
