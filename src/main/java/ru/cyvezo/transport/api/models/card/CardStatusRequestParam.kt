/*
 * Pairs a required id string with optional data that defaults to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardStatusRequestParam(
    val id: String,
    val data: String? = null,
)
