/*
 * Has the same fields as CardStatusData plus an optional token, and every optional field defaults
 * to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardStatusRequestData(
    val mf: String,
    val nonce: String,
    val image: String? = null,
    val idf: String? = null,
    val vrf: String? = null,
    val token: String? = null,
)
