package app.card.sync

import app.api.ApiException

/** Requests the API status. Throws ApiException on a non-zero status. */
class CheckApiStatusJob(
    private val client: AuthGateway,
) {
    suspend operator fun invoke() {
        val result = client.loginHelper.fetchStatus()

        // Any non-zero status, including negative values, counts as failure.
        if (result.status != 0)
            throw ApiException(result.status)
    }
}
