package ru.cyvezo.transport.fragment

import app.ui.ConfirmCodeCoroutine
import app.ui.SignupConfirmJob
import a.CoroutineLauncher
import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class SignupConfirmFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val phone = O_2<Any?>()
    @JvmField val isLoading = O_2(false)
    @JvmField val isCodeSent = O_2(false)
    @JvmField val code = O_2("")
    /**
     * The timer starts at 0.
     */
    @JvmField val timerSeconds = O_2(0)
    @JvmField val iconRes = O_2(2131231980)
    @JvmField val imageRes = O_2(2131166072)
    @JvmField val dimmedAlpha = O_2(0.3f)
    @JvmField val activeAlpha = O_2(0.4f)
    @JvmField val isResendEnabled = O_2(false)
    @JvmField val isError = O_2(false)
    @JvmField val errorMessage = O_2<Any?>()

    /**
     * The job starts as soon as the ViewModel is created, once per instance, not on each screen
     * show.
     */
    init {
        CoroutineLauncher.launch(viewModelScope, null, null, SignupConfirmJob(this, null), 3)
    }

    /** The entered code has all four characters (the confirm button shows then). */
    @JvmField val isCodeComplete = O_2(false)

    /** The digits typed into the code field so far. */
    @JvmField val enteredCode = O_2("")

    /**
     * Sends the entered code ([enteredCode]; [code] holds the address it was sent to). The region list is reloaded by the screen once isLoading turns true,
     * so [regionMapViewModel] is not touched here.
     */
    fun confirmCode(@Suppress("UNUSED_PARAMETER") regionMapViewModel: RegionMapViewModel) {
        viewModelScope.launch { ConfirmCodeCoroutine(enteredCode.value, this@SignupConfirmFragmentViewModel).run() }
    }
}
