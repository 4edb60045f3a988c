/*
 * Backs the e-mail edit screen. Typed text is checked against Android's e-mail address pattern and
 * compared with the saved address, and the results go into LiveData that the screen observes.
 * Creation launches EmailEditSaveCoroutine, and onNextClicked launches EmailChangeCoroutine, both
 * on viewModelScope with this view model.
 */
package ru.cyvezo.transport.fragment

import app.analytics2.AppState
import app.ui.EmailEditSaveCoroutine
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.util.Patterns
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry
import java.util.Locale

class EmailEditFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {


    val isEditable = MutableLiveData<Boolean>(true)


    val errorMessage = MutableLiveData<String>()


    val isSubmitting = MutableLiveData<Boolean>(false)


    val isEnabled = MutableLiveData<Boolean>(false)


    val emailInvalid = MutableLiveData<Boolean>(false)


    val isChanged = MutableLiveData<Boolean>(false)

    init {
        viewModelScope.launch(block = EmailEditSaveCoroutine(this))
    }

    fun validateEmail(it: String) {
        val isInvValid = !Patterns.EMAIL_ADDRESS.matcher(it).matches()
        emailInvalid.setValue(isInvValid)
    }

    /**
     * The comparison lowercases both sides with the default locale, so a change in letter case
     * alone does not count as a change. While emailInvalid is true, isChanged stays false.
     */
    fun checkEmailChanged(it: String) {
        isChanged.setValue(
            !AppState.getEmail().lowercase(Locale.getDefault()).equals(it.lowercase(Locale.getDefault())) && emailInvalid.value != true
        )
    }

    // Members the e-mail screen, its listeners and coroutines use.
    val isLoading = MutableLiveData<Boolean>(false)
    val isSaved = MutableLiveData<Boolean>(false)
    val emailChanged = MutableLiveData<Boolean>(false)
    val errorEvent = MutableLiveData<app.events.CardActionEvent>()
    /**
     * This is an alias of emailInvalid.
     */
    val isEmailInvalid: MutableLiveData<Boolean> get() = emailInvalid

    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Re-checks the typed address: validity, then whether it differs from the saved one. */
    fun onEmailTyped(email: String) {
        // This must run first, because checkEmailChanged reads the emailInvalid value it sets.
        validateEmail(email)
        checkEmailChanged(email)
    }

    /** Sends the new address when it is valid and differs from the saved one. */
    fun onNextClicked(email: String) {
        viewModelScope.launch(block = app.ui.EmailChangeCoroutine(email, this))
    }

    /**
     * Does the same as onNextClicked.
     */
    fun saveEmail(email: String) = onNextClicked(email)
}
