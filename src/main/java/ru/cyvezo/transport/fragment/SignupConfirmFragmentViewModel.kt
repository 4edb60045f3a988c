package ru.cyvezo.transport.fragment

import app.ui.ConfirmCodeCoroutine
import app.ui.SignupConfirmJob
import a.CoroutineLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.R

class SignupConfirmFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val phone = MutableLiveData<Any?>()
    @JvmField val isLoading = MutableLiveData(false)
    @JvmField val isCodeSent = MutableLiveData(false)
    @JvmField val code = MutableLiveData("")
    /**
     * The timer starts at 0.
     */
    @JvmField val timerSeconds = MutableLiveData(0)
    @JvmField val iconRes = MutableLiveData(R.drawable.logo_registration_big)
    @JvmField val imageRes = MutableLiveData(R.dimen.signupBigLogoWidthPercent)
    @JvmField val dimmedAlpha = MutableLiveData(0.3f)
    @JvmField val activeAlpha = MutableLiveData(0.4f)
    @JvmField val isResendEnabled = MutableLiveData(false)
    @JvmField val isError = MutableLiveData(false)
    @JvmField val errorMessage = MutableLiveData<Any?>()

    /**
     * The job starts as soon as the ViewModel is created, once per instance, not on each screen
     * show.
     */
    init {
        CoroutineLauncher.launch(viewModelScope, null, null, SignupConfirmJob(this, null), 3)
    }

    /** The entered code has all four characters (the confirm button shows then). */
    @JvmField val isCodeComplete = MutableLiveData(false)

    /** The digits typed into the code field so far. */
    @JvmField val enteredCode = MutableLiveData("")

    /**
     * Sends the entered code ([enteredCode]; [code] holds the address it was sent to). The region list is reloaded by the screen once isLoading turns true,
     * so [regionMapViewModel] is not touched here.
     */
    fun confirmCode(@Suppress("UNUSED_PARAMETER") regionMapViewModel: RegionMapViewModel) {
        viewModelScope.launch { ConfirmCodeCoroutine(enteredCode.value, this@SignupConfirmFragmentViewModel).run() }
    }
}
