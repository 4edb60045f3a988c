/*
 * Sets isVerified true while the session helper checks the session, then sets it false whether or
 * not the check throws.
 */
package app.ui

import androidx.lifecycle.MutableLiveData
import app.account.flow.LoginGatedSessionHelper
import ru.cyvezo.transport.fragment.ProfileViewModel

suspend fun ProfileLoadCoroutine(profileViewModel: ProfileViewModel) {
    val mutableLiveData: MutableLiveData<Boolean> = profileViewModel.isVerified
    // Both writes go to the same LiveData instance.
    profileViewModel.isVerified.value = java.lang.Boolean.TRUE
    mutableLiveData.value = java.lang.Boolean.TRUE
    try {
        (profileViewModel.sessionHelper as LoginGatedSessionHelper).checkSession(false)
    } catch (unused: Exception) {
        // A failed session check is ignored; the flag is reset below.
    }
    mutableLiveData.value = java.lang.Boolean.FALSE
}
