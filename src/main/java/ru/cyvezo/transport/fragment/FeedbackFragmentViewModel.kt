package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import a.CoroutineLauncher
import ru.cyvezo.transport.WorkerRegistry
import app.ui.FeedbackSubmitContinuation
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
    val sendResult: MutableLiveData<Any?>
    
    init {
        val hasError = MutableLiveData<Boolean?>(false)
        // Read once at construction; the list is not read again later.
        allowedMessageLengths = FeatureFlags.allowedMessageLengths()
        this.sendResult = MutableLiveData<Any?>()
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

    companion object {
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
