package app.card.sync

import app.analytics2.AppState
import app.account.flow.ProfileFieldRepository
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

// Function: fetchEmailNotify
// Summary: fetchEmailNotify reads the email notification setting from profile fields, accepts status 0 or 7, stores the value in the app state, and returns it.

suspend fun fetchEmailNotify(profileHelperHolder: ProfileHelperHolder): Int? {
    val repository = profileHelperHolder.profileHelper as ProfileFieldRepository
    val response = repository.fetchIntField(ProfileFields.EMAIL_NOTIFY)
    // Statuses 0 and 7 succeed; any other is thrown with its own code.
    if (response.status != 0) {
        if (response.status != 7) {
            throw ApiException(response.status)
        }
    }
    // A missing value is stored and returned as null.
    AppState.setPrfEmailNotification(response.data?.value?.data)
    return response.data?.value?.data
}
