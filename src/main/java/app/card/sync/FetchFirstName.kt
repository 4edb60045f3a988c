package app.card.sync

import app.analytics2.AppState
import app.account.flow.ProfileFieldRepository
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

// Function: fetchFirstName
// Summary: Fetches the first-name profile field, accepts status 0 or 7, saves the first name into the app state, and returns it.

suspend fun fetchFirstName(profileHelperHolder: ProfileHelperHolder): String? {
    val repository = profileHelperHolder.profileHelper as ProfileFieldRepository
    val response = repository.fetchStringField(ProfileFields.NAME_FIRST)
    // Statuses 0 and 7 succeed; any other is thrown as an ApiException with its own code.
    if (response.status != 0) {
        if (response.status != 7) {
            throw ApiException(response.status)
        }
    }
    // A missing name is stored and returned as null.
    AppState.setFirstName(response.data?.value?.data)
    return response.data?.value?.data
}
