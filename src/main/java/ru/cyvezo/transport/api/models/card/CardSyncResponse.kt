/*
 * Sync reply holding an integer status and an optional update string that defaults to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardSyncResponse(
    val status: Int,
    val update: String? = null
)
