/*
 * Card status update payload: expdate and nonce are required, the others default to null and type
 * defaults to 0.
 */
package ru.cyvezo.transport.api.models.card

data class CardStatusUpdateData(
    val expdate: String,
    val nonce: String,
    val image: String? = null,
    val idf: String? = null,
    val vrf: String? = null,
    val token: String? = null,
    val type: Int = 0
)
