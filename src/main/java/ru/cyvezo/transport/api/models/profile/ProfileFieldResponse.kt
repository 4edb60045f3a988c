/*
 * Holds an integer status and an optional string value, which defaults to null.
 */
package ru.cyvezo.transport.api.models.profile

data class ProfileFieldResponse(
    val status: Int,
    val value: String? = null
)
