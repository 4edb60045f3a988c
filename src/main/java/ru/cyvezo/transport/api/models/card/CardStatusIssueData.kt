/*
 * Bundles uid, key and nonce strings, all three required and non-null.
 */
package ru.cyvezo.transport.api.models.card

data class CardStatusIssueData(
    val uid: String,
    val key: String,
    val nonce: String,
)
