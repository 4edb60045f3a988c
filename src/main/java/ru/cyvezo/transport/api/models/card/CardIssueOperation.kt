/*
 * Describes an operation with a required id and a url that defaults to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardIssueOperation(
    val id: String,
    val url: String? = null,
)
