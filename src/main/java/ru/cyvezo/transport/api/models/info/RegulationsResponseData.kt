package ru.cyvezo.transport.api.models.info

/**
 * Поле data ответа regulations.
 */
data class RegulationsResponseData(
    val url: String
)
