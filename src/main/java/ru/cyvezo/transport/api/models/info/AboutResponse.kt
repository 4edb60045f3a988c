package ru.cyvezo.transport.api.models.info

/**
 * Ответ: о нас.
 */
data class AboutResponse(
    val status: Int,
    val updated: String?,
    val text: String?
)
