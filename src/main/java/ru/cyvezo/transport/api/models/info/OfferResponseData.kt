package ru.cyvezo.transport.api.models.info

/**
 * Поле data ответа offer.
 */
data class OfferResponseData(
    val url: String
)
