/*
 * Holds request parameters; version is required, while number and profile default to null when
 * omitted.
 */
package ru.cyvezo.transport.api.models.card

data class CardIssueCardRequestParam(
    val version: String,
    val number: String? = null,
    val profile: Int? = null
)
