package ru.cyvezo.transport.api.models.info

/**
 * Поле data ответа about.
 */
data class AboutResponseData(
    val updated: String?,
    val text: String?
)
