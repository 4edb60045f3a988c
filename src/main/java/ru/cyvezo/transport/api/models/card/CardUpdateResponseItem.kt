/*
 * Reply entry like CardUpdateItem, except that image is a nullable String rather than bytes.
 */
package ru.cyvezo.transport.api.models.card

data class CardUpdateResponseItem(
    val type: Int,
    val number: String,
    val id: Int? = null,
    val image: String? = null
)
