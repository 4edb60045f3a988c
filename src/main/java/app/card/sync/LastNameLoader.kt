/*
 * Fetches the profile's last-name field, saves it to SecureSettings and returns the same value.
 */
package app.card.sync

import app.card.sync.ProfileHelperHolder
import app.analytics2.SecureSettings
import app.api.ApiException
import ru.cyvezo.transport.api.models.profile.ProfileFields

/**
 * Загрузчик фамилии из профиля.
 */
class LastNameLoader(
    private val repository: ProfileHelperHolder
) {

    /** Загружает поле с сохранением в [SecureSettings.setLastName]. */
    suspend fun load(): String? {
        val response = repository.profileHelper.fetchStringField(ProfileFields.NAME_LAST)
        // Statuses 0 and 7 both pass; any other status raises ApiException before anything is
        // saved.
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        // Absent data is saved and returned as null.
        SecureSettings.setLastName(response.data?.value?.data)
        return response.data?.value?.data
    }
}
