/*
 * Request body that holds the card as a single required string field.
 */
package ru.cyvezo.transport.api.models.card

data class CardStatusRequestBody(val card: String)
