/*
 * Holds an integer status and an optional profile string, which is null when not given.
 */
package ru.cyvezo.transport.api.models.card

data class CardProfileResponse(
    val status: Int,
    val profile: String? = null
)
