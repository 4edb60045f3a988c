/*
 * Holds response data with a required nonce plus id and url, both nullable and null by default.
 */
package ru.cyvezo.transport.api.models.card

data class CardIssueResponseData(
    val nonce: String,
    val id: String? = null,
    val url: String? = null
)
