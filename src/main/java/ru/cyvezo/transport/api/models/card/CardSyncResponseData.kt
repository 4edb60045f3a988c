/*
 * Wraps exactly one CardUpdateItem under update, and that field cannot be null.
 */
package ru.cyvezo.transport.api.models.card

data class CardSyncResponseData(
    val update: CardUpdateItem
)
