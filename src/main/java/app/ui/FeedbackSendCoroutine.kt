/*
 * Validates the feedback form, publishes each check's outcome through the view model's LiveData
 * flags, and sends the feedback on the IO dispatcher only when no check stops it. A flag set to
 * true means its check stops the send. The subject, phone and email flags are all written before
 * the first early return, so the screen shows those results together. The launching scope is read
 * only on failure, to decide whether to reset the UI and log.
 */
package app.ui

import android.content.Context
import app.card.sync.FeedbackHolder as FeedbackTransport
import app.card.sync.SendFeedbackJob
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.util.regex.Pattern
import ru.cyvezo.transport.fragment.FeedbackFragmentViewModel
import ru.cyvezo.transport.R

class FeedbackSendCoroutine(
    private val model: FeedbackFragmentViewModel,
    private val subject: String?,
    private val context: Context,
    private val phone: String,
    private val email: String,
    private val message: String,
    private val selectedFile: ByteArray?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // True when the chosen subject equals the localized "other" subject string; a true
            // value stops the send further down.
            model.isMessageValid.setValue(subject == context.resources.getString(R.string.feedback_subject_other))

            // All whitespace is stripped, so "+7 900 12" becomes "+790012"; this stripped value is
            // both checked and sent.
            var sanitizedPhone = Pattern.compile("\\s+")
                .matcher(phone)
                .replaceAll("")

            model.isNameValid.setValue(!model.isMessageLengthAllowed(sanitizedPhone))
            model.isEmailValid
                .setValue(!FeedbackFragmentViewModel.isValidEmailOrEmpty(email))

            val messageLength = message.length

            // An empty message sets the flag and returns before isSending is touched, so no
            // progress is shown.
            if (messageLength <= 0) {
                model.isPhoneValid.setValue(true)
                return
            }
            model.isPhoneValid.setValue(false)

            if (model.isEmailValid.value == true) {
                return
            }
            if (model.isNameValid.value == true) {
                return
            }

            if (model.isMessageValid.value == true) {
                return
            }

            model.isSending.setValue(true)

            val feedbackHolder: FeedbackTransport = model.cityExport.feedbackWorker

            // An empty email or phone maps to null here and back to "" at the job call, so the job
            // receives empty strings for them.
            val email1: String? = if (email.length > 0) {
                email
            } else {
                null
            }

            val phone1: String? = if (sanitizedPhone.length > 0) {
                sanitizedPhone
            } else {
                null
            }

            // The job runs on Dispatchers.IO, and execution returns to the caller's dispatcher for
            // the flag updates that follow.
            withContext(
                Dispatchers.IO) {
                SendFeedbackJob(
                    feedbackHolder,
                    message = message,
                    subject = subject ?: "",
                    email = email1 ?: "",
                    contact = phone1 ?: "",
                    attachment = selectedFile ?: ByteArray(0)
                )()
            }

            // Reached only when the job returned without throwing; isSending is not reset on this
            // path.
            model.isFormValid.setValue(true)

        } catch (ex: Exception) {
            // Once the scope is cancelled it is no longer active, so neither the progress reset
            // nor the logging runs.
            if (scope.isActive) {
                model.isSending.setValue(false)
                ErrorLogger.logError(ex, model.topics)
            }
        }
    }
}
