/*
 * Groups required mf and nonce strings with optional image, idf and vrf, each null unless given.
 */
package ru.cyvezo.transport.api.models.card

data class CardStatusData(
    val mf: String,
    val nonce: String,
    val image: String? = null,
    val idf: String? = null,
    val vrf: String? = null,
)
