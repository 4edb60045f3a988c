/*
 * Carries one required string value with no default, so callers must supply it.
 */
package ru.cyvezo.transport.api.models.profile

data class ProfileUpdateRequestBody(
    val value: String
)
