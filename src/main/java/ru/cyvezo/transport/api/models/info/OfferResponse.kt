package ru.cyvezo.transport.api.models.info

/**
 * Ответ: оферта.
 */
data class OfferResponse(
    val status: Int,
    val url: String? = null
)
