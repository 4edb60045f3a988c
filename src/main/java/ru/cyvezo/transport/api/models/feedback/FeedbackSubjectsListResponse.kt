/*
 * Response with an integer status and an optional list of subject strings, null by default.
 */
package ru.cyvezo.transport.api.models.feedback

data class FeedbackSubjectsListResponse(
    val status: Int,
    val list: List<String>? = null
)
