/*
 * Wraps one non-null CardKey, which carries the key bytes and an optional sector.
 */
package ru.cyvezo.transport.api.models.card

data class CardKeysResponseData(
    val cardKey: CardKey
)
