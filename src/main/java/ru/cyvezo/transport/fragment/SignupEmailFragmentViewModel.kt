package ru.cyvezo.transport.fragment

import a.CoroutineLauncher
import android.util.Patterns
import app.analytics2.SecureSettings
import app.api.ApiException
import app.card.sync.ApiStatusCheck
import app.ui.ConsumableEvent
import app.ui.EmailSignupTask
import app.ui.SignupEmailErrorJob
import app.ui.SignupEvent
import app.ui.SignupField
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.R

class SignupEmailFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val isLoading = MutableLiveData<Boolean>(false)

    val events = MutableLiveData<ConsumableEvent<SignupEvent>>()

    /**
     * Nullable, so an observer can get null as well as true or false.
     */
    val emailError = MutableLiveData<Boolean>(false)
    val passwordError = MutableLiveData<Boolean>(false)
    val confirmError = MutableLiveData<Boolean?>(false)

    @JvmField val email = MutableLiveData("")

    val errorContainerVisibility = MutableLiveData(0)
    val errorIcon = MutableLiveData(R.drawable.logo_registration_big)
    val successIcon = MutableLiveData(R.dimen.signupBigLogoWidthPercent)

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

    val hasEmailError: MutableLiveData<Boolean> get() = emailError
    val hasPasswordError: MutableLiveData<Boolean> get() = passwordError
    /** A sign-up request is running. */
    val pending: MutableLiveData<Boolean> get() = isLoading
    /** True while the address fails the e-mail pattern; set by [EmailSignupTask]. */
    val isChecked: MutableLiveData<Boolean> get() = emailError

    /** Checks the address and asks the server to start the sign-up for it. */
    fun startEmailSignup(email: String) {
        viewModelScope.launch { EmailSignupTask(this@SignupEmailFragmentViewModel, email).run(this) }
    }

    /** Visibility of the step's footer, set from the keyboard state. */
    val stepIndex = MutableLiveData(0)
    /** The terms-of-use link text under the agreement box. */
    val offerText = MutableLiveData<CharSequence?>("")
    /** The next button may be pressed: terms accepted and an address typed. */
    val buttonEnabled = MutableLiveData(false)

    /** The address the last error was shown for. */
    private var failedEmail: String? = null

    fun setEmailError(on: Boolean) { emailError.value = on }

    fun setPasswordError(on: Boolean) { passwordError.value = on }

    fun setAgree(agreed: Boolean) { isAgreed.value = agreed }

    fun clearError() {
        setEmailError(false)
        setPasswordError(false)
        failedEmail = null
    }

    /** Editing the address after an error takes the error mark away. */
    fun clearErrorIfChanged(text: String) {
        if (emailError.value == true && text != failedEmail) setEmailError(false)
    }

    fun updateButtonEnabled(text: String) {
        buttonEnabled.value = isAgreed.value == true && text.isNotBlank() && isLoading.value != true
    }

    private fun post(event: SignupEvent) { events.value = ConsumableEvent(event) }

    /** Checks the terms and the address, then asks the server to start the sign-up for it. */
    fun onNextClicked(text: String) {
        if (isLoading.value == true) return
        val email = text.trim()
        if (isAgreed.value != true) {
            post(SignupEvent.NotifyPolicyRequired)
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            failedEmail = text
            setEmailError(true)
            post(SignupEvent.NotifyInvalidEmail)
            return
        }
        isLoading.value = true
        updateButtonEnabled(text)
        viewModelScope.launch {
            try {
                ApiStatusCheck(cityExport.apiSessionWorker, email).check()
                SecureSettings.setEmail(email)
                this@SignupEmailFragmentViewModel.email.value = email
                post(SignupEvent.NavigateToCaptcha)
            } catch (e: ApiException) {
                failedEmail = text
                setEmailError(true)
                post(SignupEvent.Error(SignupField.EMAIL, e.message ?: e.code.toString()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                post(SignupEvent.NotifyUnknown)
            } finally {
                isLoading.value = false
                updateButtonEnabled(text)
            }
        }
    }
}
