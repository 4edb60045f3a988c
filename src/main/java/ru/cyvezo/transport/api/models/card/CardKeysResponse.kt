/*
 * Holds a response with an integer status and a keys string that may be null.
 */
package ru.cyvezo.transport.api.models.card

data class CardKeysResponse(
    val status: Int,
    val keys: String? = null
)
