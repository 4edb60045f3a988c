package ru.cyvezo.transport.api.models.info

/**
 * Ответ: документ о регулировании.
 */
data class RegulationsResponse(
    val status: Int,
    val url: String? = null
)
