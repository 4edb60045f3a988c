/*
 * Response pairing an integer status with an optional id that defaults to null.
 */
package ru.cyvezo.transport.api.models.feedback

data class FeedbackResponse(
    val status: Int,
    val id: String? = null
)
