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

    /**
     * emailInvalid is true when the text fails Patterns.EMAIL_ADDRESS.
     */
    fun validateEmail(it: String) {
        val isInvValid = !Patterns.EMAIL_ADDRESS.matcher(it).matches()
        emailInvalid.setValue(isInvValid)
    }

    /**
     * Reads emailInvalid, so call validateEmail first. The comparison ignores case in the default
     * locale, so differing only in case counts as unchanged.
     */
    fun checkEmailChanged(it: String) {
        isChanged.setValue(
            !AppState.getEmail().lowercase(Locale.getDefault()).equals(it.lowercase(Locale.getDefault())) && emailInvalid.value != true
        )
    }
}
