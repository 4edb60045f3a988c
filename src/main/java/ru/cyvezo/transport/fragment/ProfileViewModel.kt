package ru.cyvezo.transport.fragment

import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.coroutines.CoroutineLauncher
import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.flow.SessionHelper
import C2.ProfileLoadCoroutine
import ru.cyvezo.transport.WorkerRegistry

class ProfileViewModel(
    @JvmField val cityExport: WorkerRegistry,
    @JvmField val sessionHelper: SessionHelper
) : ViewModel() {

    @JvmField val isBlocked = O_2(false)
    @JvmField val avatar = O_2<Any?>()
    @JvmField val isVerified = O_2(false)
    @JvmField val isPremium = O_2(false)
    /**
     * These initial values are read once when the ViewModel is created.
     */
    @JvmField val phone = O_2(SecureSettings.getFirstName())
    @JvmField val email = O_2(SecureSettings.getLastName())
    @JvmField val isRegistered = O_2(AppState.isRegistered)
    @JvmField val isActivated = O_2(AppState.isActivated)

    /**
     * Each call launches a separate job in viewModelScope.
     */
    fun loadProfile() {
        CoroutineLauncher.launch(viewModelScope, null, null, ProfileLoadCoroutine(this, null), 3)
    }
}
