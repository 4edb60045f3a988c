/*
 * Exposes whether the secure option is on and whether biometrics can be used. Both are set once,
 * when the view model is created.
 */
package ru.cyvezo.transport.fragment

import androidx.biometric.BiometricManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry

class SignupSecureFragmentViewModel(cityExport: WorkerRegistry) : ViewModel() {

    val isSecureEnabled = MutableLiveData(false)

    val isBiometricAvailable = MutableLiveData(false)

    init {
        isSecureEnabled.setValue(true)

        val builder = BiometricManager.from(App.getAppContext())
        val status = builder.canAuthenticate()
        // 0 means biometric authentication is available
        isBiometricAvailable.setValue(status == 0)
        // By the end of init, observers hold false here, after the true set above.
        isSecureEnabled.setValue(false)
    }
}
