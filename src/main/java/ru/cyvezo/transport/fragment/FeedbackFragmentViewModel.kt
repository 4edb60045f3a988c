package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Patterns
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.card.sync.SendFeedbackJob
import app.card.sync.Subject
import app.errors.ErrorLogger
import app.ui.FeedbackSendCoroutine
import app.ui.FeedbackSubmitContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import java.util.regex.Pattern

class FeedbackFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val topics = MutableLiveData<Any?>()
    val isSending = MutableLiveData<Boolean?>(false)
    val isNameValid = MutableLiveData<Boolean?>(false)
    val isEmailValid = MutableLiveData<Boolean?>(false)
    val isPhoneValid = MutableLiveData<Boolean?>(false)
    val isMessageValid = MutableLiveData<Boolean?>(false)
    val isFormValid = MutableLiveData<Boolean?>(false)
    private val allowedMessageLengths: List<Int>
    val sendResult: MutableLiveData<SendResult>
    
    init {
        val hasError = MutableLiveData<Boolean?>(false)
        // Read once at construction; the list is not read again later.
        allowedMessageLengths = FeatureFlags.allowedMessageLengths()
        this.sendResult = MutableLiveData<SendResult>()
        val scope = this.viewModelScope
        // Started from init, so it runs once per view model and is cancelled with viewModelScope.
        scope.launch(block = FeedbackSubmitContinuation(this))
    }

    /**
     * Counts characters after removing all whitespace, so "a b c" has length 3. Empty or
     * whitespace-only text, or an empty allowed list, always passes.
     */
    fun isMessageLengthAllowed(message: String): Boolean {
        val pattern = Pattern.compile("\\s+")
        val matcher = pattern.matcher(message)
        val cleaned = matcher.replaceAll("")
        if (cleaned.length == 0) {
            return true
        }
        if (this.allowedMessageLengths.isEmpty()) {
            return true
        }
        return allowedMessageLengths.contains(cleaned.length)
    }

    // ───── the form of FeedbackFragment: subjects, error flags, the send and the photo

    /** Outcome of one send: the form shows the success dialog or the failure toast. */
    class SendResult(val isSuccessful: Boolean, val feedbackId: String? = null)

    /** Progress hooks of the form's status sheet while a letter is sent. */
    interface Callback {
        fun showPending(text: String)
        fun pendingDialogState(isVisible: Boolean, text: String?)
        fun pendingDialogSuccess()
        fun pendingDialogError()
    }

    var callback: Callback? = null

    /** Subject titles offered by the server, loaded once by [FeedbackSubmitContinuation]. */
    val subjects = MutableLiveData<MutableList<Subject>?>()

    // The form reads the error flags under these names; each is true while its field fails.
    val numberError: LiveData<Boolean> = isNameValid.map { it == true }
    val emailError: LiveData<Boolean> = isEmailValid.map { it == true }
    val messageError: LiveData<Boolean> = isPhoneValid.map { it == true }
    /** The subject is "Other" (no subject picked): the form clears its field. */
    val clearTheme: LiveData<Boolean> = isMessageValid.map { it == true }

    /** Card number lengths (digits) the region accepts; empty accepts any. */
    val cardNumberLengths: List<Int> get() = allowedMessageLengths

    /** true once the photo permission is there, so the form opens the picker. */
    val photoPermission = MutableLiveData<Boolean>()
    /** The picked photo (JPEG bytes), shown as a preview and sent with the letter. */
    val photo = MutableLiveData<ByteArray>()
    /** A rejected photo: true for an unsupported format, false for one too big. */
    val imageError = MutableLiveData<Boolean>()

    private var sending = false

    private fun isOtherSubject(subject: String?): Boolean =
        subject.isNullOrBlank() || subject == App.getAppContext().getString(R.string.feedback_subject_other)

    /** Clears the error of every field that is valid now; errors are raised only by a send. */
    fun checkData(theme: String, cardNumber: String, email: String, message: String) {
        if (!isOtherSubject(theme)) isMessageValid.value = false
        if (isMessageLengthAllowed(cardNumber)) isNameValid.value = false
        if (isValidEmailOrEmpty(email)) isEmailValid.value = false
        if (stripControlCharacters(message).isNotEmpty()) isPhoneValid.value = false
    }

    /** Asks for the storage permission the image picker needs (none from Android 13 on). */
    fun checkPhotoPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            photoPermission.value = true
            return
        }
        val permission = android.Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            photoPermission.value = true
        } else {
            photoPermission.value = false
            ActivityCompat.requestPermissions(activity, arrayOf(permission), PHOTO_PERMISSION_REQUEST)
        }
    }

    /**
     * Checks the form and, when every field passes, sends it to the feedback route; the status
     * sheet follows the send through [callback] and [sendResult] reports the outcome.
     */
    fun sendFeedback(subject: String, cardNumber: String, email: String, message: String, photo: ByteArray?) {
        val number = Pattern.compile("\\s+").matcher(cardNumber).replaceAll("")
        val text = stripControlCharacters(message)
        isMessageValid.value = isOtherSubject(subject)
        isNameValid.value = !isMessageLengthAllowed(number)
        isEmailValid.value = !isValidEmailOrEmpty(email)
        isPhoneValid.value = text.isEmpty()
        if (isMessageValid.value == true || isNameValid.value == true || isEmailValid.value == true || isPhoneValid.value == true) return
        if (sending) return
        sending = true
        isSending.value = true
        callback?.showPending(App.getAppContext().getString(R.string.feedback_dialog_sending))
        viewModelScope.launch {
            try {
                val holder = cityExport.feedbackWorker
                val id = withContext(Dispatchers.IO) {
                    SendFeedbackJob(holder, subject, text, number, email.trim(), photo ?: ByteArray(0))()
                }
                sending = false
                isSending.value = false
                callback?.pendingDialogSuccess()
                sendResult.value = SendResult(true, id)
            } catch (e: Exception) {
                sending = false
                isSending.value = false
                callback?.pendingDialogError()
                sendResult.value = SendResult(false)
                ErrorLogger.logError(e, topics)
            }
        }
    }

    /**
     * Takes the image the user picked: JPEG or PNG up to [MAX_PHOTO_BYTES] becomes [photo];
     * anything else is reported through [imageError].
     */
    fun onImagePicked(data: ByteArray?) {
        val isJpeg = data != null && data.size > 3 && data[0] == 0xFF.toByte() && data[1] == 0xD8.toByte()
        val isPng = data != null && data.size > 8 && data[0] == 0x89.toByte() && data[1] == 'P'.code.toByte() && data[2] == 'N'.code.toByte()
        when {
            data == null || !(isJpeg || isPng) -> imageError.value = true
            data.size > MAX_PHOTO_BYTES -> imageError.value = false
            else -> photo.value = data
        }
    }

    /** The click listener's send: the checks and the request of [FeedbackSendCoroutine]. */
    suspend fun sendFeedback(subject: String?, context: Context, phone: String, email: String, message: String, file: ByteArray?) {
        val scope = CoroutineScope(kotlin.coroutines.coroutineContext)
        FeedbackSendCoroutine(this, subject, context, phone, email, message, file).invoke(scope)
    }

    companion object {
        const val PHOTO_PERMISSION_REQUEST = 41
        /** Largest photo sent with a letter. */
        const val MAX_PHOTO_BYTES = 5 * 1024 * 1024

        // Trims the text and drops surrogate halves, non-spacing marks and other symbols (e.g. emoji)
        fun stripControlCharacters(value: String): String {
            val trimmed = value.trim()
            val cleaned = trimmed.toCharArray()
            val chars = ArrayList<Char>()
            // Works per UTF-16 char; each half of a supplementary character reports SURROGATE, so
            // the whole character is dropped.
            for (ch in cleaned) {
                val type = Character.getType(ch)
                if (type == Character.SURROGATE.toInt() || type == Character.NON_SPACING_MARK.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    continue
                }
                chars.add(ch)
            }
            return String(chars.toCharArray())
        }

        /**
         * A match with Patterns.EMAIL_ADDRESS always passes; an empty value passes only when
         * AppState.refreshRegionId() is true.
         */
        fun isValidEmailOrEmpty(value: String): Boolean {
            if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                return true
            }
            if (AppState.refreshRegionId() && value.isEmpty()) {
                return true
            }
            return false
        }
    }
}
