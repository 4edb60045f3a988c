package app.card.sync

import app.account.flow.ProfileService

/** The profile worker: the user's profile fields behind the session check. */
class ProfileHelperHolder(val profileHelper: ProfileService) {

    /** Confirms the pending new email address with the mailed code. */
    suspend fun confirmNewEmail(code: String) = NewEmailConfirmer(this, code).confirm()
}
