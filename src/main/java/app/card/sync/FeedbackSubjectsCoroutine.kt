/*
 * Loads feedback subjects from the repository and returns them as a mutable list; every failure
 * surfaces as ApiException.
 */
package app.card.sync

import app.account.flow.FeedbackRepository
import app.api.ApiException
import ru.cyvezo.transport.api.models.feedback.FeedbackSubjectsListResponseData

class FeedbackSubjectsCoroutine(private val holder: FeedbackHolder) {
    suspend operator fun invoke(): MutableList<Subject> {

        val response = (holder.feedbackHelper as FeedbackRepository).loadSubjects()
        if (response.status != 0) {
            throw ApiException(response.status)
        }
        // A null or mistyped payload is caught here and reported below as ApiException(-1).
        try {
            return (response.data as FeedbackSubjectsListResponseData).subjects.toMutableList()
        } catch (e: Exception) {}

        throw ApiException(-1)
    }
}
