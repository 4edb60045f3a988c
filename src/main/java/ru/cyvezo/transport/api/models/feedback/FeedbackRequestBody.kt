/*
 * Request body carrying the message as one required string rather than as a structured item.
 */
package ru.cyvezo.transport.api.models.feedback

data class FeedbackRequestBody(val message: String)
