package app.card.sync

import app.analytics2.AppState
import app.account.flow.ProfileFieldRepository
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

// Function: fetchEmailNews
// Summary: Reads the email news setting from profile fields, stores the value in the app state and returns it.

suspend fun fetchEmailNews(profileHelperHolder: ProfileHelperHolder): Int? {
    val repository = profileHelperHolder.profileHelper as ProfileFieldRepository
    val response = repository.fetchIntField(ProfileFields.EMAIL_NEWS)
    // Status 0 and status 7 are both accepted
    if (response.status != 0) {
        // Any other status is thrown as an ApiException carrying that status.
        if (response.status != 7) {
            throw ApiException(response.status)
        }
    }
    // A missing value is stored and returned as null, not treated as an error.
    AppState.setPrfEmailNews(response.data?.value?.data)
    return response.data?.value?.data
}
