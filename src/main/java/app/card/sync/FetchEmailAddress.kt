package app.card.sync

import app.analytics2.AppState
import app.account.flow.ProfileFieldRepository
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

// Function: fetchEmailAddress
// Summary: Loads the current email address from profile fields, stores it in the app state and returns it.

suspend fun fetchEmailAddress(profileHelperHolder: ProfileHelperHolder): String {
    val repository = profileHelperHolder.profileHelper as ProfileFieldRepository
    val response = repository.fetchStringField(ProfileFields.EMAIL_ADDRESS)
    // Only status 0 succeeds; any other status becomes an ApiException carrying that status.
    if (response.status == 0) {
        val data = response.data
        val value = data?.value
        val data2 = value?.data
        val text = data2
        // A null or empty address fails with code -1 and is never stored.
        if (text == null || text.length == 0) {
            throw ApiException(-1)
        }
        // Failures while storing also surface as code -1.
        try {
            AppState.setEmail(response.data!!.value.data)
            return response.data.value.data
        } catch (exception: Exception) {
            throw ApiException(-1)
        }
    }
    throw ApiException(response.status)
}
