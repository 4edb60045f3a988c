/*
 * Pairs a data string with a nonce string, and both are required.
 */
package ru.cyvezo.transport.api.models.card

data class CardFieldResponseValue(
    val data: String,
    val nonce: String
)
