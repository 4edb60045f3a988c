/*
 * Keeps profile flags and names as LiveData for the profile screen, seeding the names and the
 * registration and activation flags from SecureSettings and AppState once at construction.
 * saveProfile hands the new names to ProfileSettingsUpdater inside viewModelScope.
 */
package ru.cyvezo.transport.fragment

import app.analytics2.AppState
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import androidx.lifecycle.MutableLiveData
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

    @JvmField val isBlocked = MutableLiveData(false)
    @JvmField val avatar = MutableLiveData<CardActionEvent?>()
    @JvmField val isVerified = MutableLiveData(false)
    @JvmField val isPremium = MutableLiveData(false)
    /**
     * Initial values are snapshots; later changes to the stored settings reach these LiveData only
     * if something sets them.
     */
    @JvmField val phone = MutableLiveData(SecureSettings.getFirstName())
    @JvmField val email = MutableLiveData(SecureSettings.getLastName())
    @JvmField val isRegistered = MutableLiveData(AppState.isRegistered)
    @JvmField val isActivated = MutableLiveData(AppState.isActivated)

    fun loadProfile() {
        viewModelScope.launch { ProfileLoadCoroutine(this@ProfileViewModel) }
    }

    /** True once [saveProfile] has stored the names. */
    val state get() = isPremium

    /** Sends changed names to the server and stores them locally. */
    fun saveProfile(firstName: String, lastName: String) {
        // The updater is invoked with the launched coroutine's scope, so its work is cancelled
        // together with the ViewModel.
        viewModelScope.launch { app.ui.ProfileSettingsUpdater(this@ProfileViewModel, firstName, lastName).invoke(this) }
    }
}
