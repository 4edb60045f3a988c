/*
 * One card entry for sync: type, number, an optional id and a flag for whether an image is
 * present.
 */
package ru.cyvezo.transport.api.models.card

data class CardSyncItem(
    val type: Int,
    val number: String,
    val id: Int? = null,
    val imagePresence: Boolean
)
