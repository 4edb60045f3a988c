/*
 * Holds one required id string, non-null unlike the optional id in the status response.
 */
package ru.cyvezo.transport.api.models.feedback

data class FeedbackResponseData(val id: String)
