package ru.cyvezo.transport.fragment

import app.coroutines.CoroutineLauncher
import app.ui.SignupEmailErrorJob
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ru.cyvezo.transport.WorkerRegistry

class SignupEmailFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val isLoading = MutableLiveData<Boolean>(false)

    val events = MutableLiveData<Any>()

    /**
     * Nullable, so an observer can get null as well as true or false.
     */
    val emailError = MutableLiveData<Boolean?>(false)
    val passwordError = MutableLiveData<Boolean?>(false)
    val confirmError = MutableLiveData<Boolean?>(false)

    val email = MutableLiveData("")

    val errorContainerVisibility = MutableLiveData(0)
    val errorIcon = MutableLiveData(2131231980)
    val successIcon = MutableLiveData(2131166072)

    /**
     * Both alphas are plain literals, and they differ only slightly: 0.3 versus 0.4.
     */
    val dimmedAlpha = MutableLiveData(0.3f)
    val enabledAlpha = MutableLiveData(0.4f)

    val isAgreed = MutableLiveData(false)

    init {
        // Runs once per ViewModel instance, in viewModelScope, so the job is cancelled when the
        // ViewModel is cleared.
        CoroutineLauncher.launch(viewModelScope, null, null, SignupEmailErrorJob(this, null), 3)
    }
}
