package ru.cyvezo.transport.api.models.feedback

/**
 * Список тем обращений для данных.
 */
data class FeedbackSubjectsListResponseData(
    val subjects: List<String>
)
