package ru.cyvezo.transport.fragment

import app.analytics2.AppState
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.flow.SessionHelper
import app.ui.ProfileLoadCoroutine
import app.ui.ProfileSettingsUpdater
import app.events.CardActionEvent
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class ProfileViewModel(
    @JvmField val cityExport: WorkerRegistry,
    @JvmField val sessionHelper: SessionHelper
) : ViewModel() {

    @JvmField val isBlocked = O_2(false)
    @JvmField val avatar = O_2<CardActionEvent?>()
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
        viewModelScope.launch { ProfileLoadCoroutine(this@ProfileViewModel) }
    }

    /** True once [saveProfile] has stored the names. */
    val state get() = isPremium

    /** Sends changed names to the server and stores them locally. */
    fun saveProfile(firstName: String, lastName: String) {
        viewModelScope.launch { app.ui.ProfileSettingsUpdater(this@ProfileViewModel, firstName, lastName).invoke(this) }
    }
}
