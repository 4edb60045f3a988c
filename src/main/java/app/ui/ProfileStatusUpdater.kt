/*
 * Stores the fetched profile status in the session and republishes isRegistered; if the fetch or
 * the store throws, status 1 is stored instead, so the flag is still updated.
 */
package app.ui

import app.analytics2.AppState
import ru.cyvezo.transport.fragment.ProfileViewModel

suspend fun ProfileStatusUpdater(viewModel: ProfileViewModel) {
    try {
        val res = viewModel.cityExport.profileRepository.fetchProfileStatus()
        AppState.session.setProfileStatus(res)

        viewModel.isRegistered.setValue(AppState.isRegistered)

    } catch (_: Exception) {
        AppState.session.setProfileStatus(1)
        viewModel.isRegistered.setValue(AppState.isRegistered)
    }
}
