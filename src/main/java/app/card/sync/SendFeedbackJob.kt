/*
 * Sends a feedback message with its attachment and returns the new entry's id. A non-zero status
 * and a payload that is not FeedbackResponseData both raise ApiException.
 */
package app.card.sync

import app.api.ApiException
import ru.cyvezo.transport.api.models.feedback.FeedbackResponseData

/** Sends feedback with an attachment. Returns the created feedback id. */
class SendFeedbackJob(
    private val api: FeedbackHolder,
    private val subject: String,
    private val message: String,
    private val contact: String,
    private val email: String,
    private val attachment: ByteArray,
) {
    suspend operator fun invoke(): String {
        val result = (api.feedbackHelper as FeedbackSender)
            .send(subject, message, contact, email, attachment)

        if (result.status != 0) {
           throw ApiException(result.status)
        }

        try {
           // A null or differently typed payload fails this cast and is reported as status -1.
           return (result.data as FeedbackResponseData).id
        } catch (e: Exception) {
           throw ApiException(-1)
        }
    }
}
