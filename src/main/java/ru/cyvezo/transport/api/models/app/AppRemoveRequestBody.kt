/*
 * Carries a string id and a profile number that may be null.
 */
package ru.cyvezo.transport.api.models.app

data class AppRemoveRequestBody(
    val id: String,
    val profile: Int?
)
