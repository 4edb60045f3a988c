package app.card.sync

import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.service.ServiceItem

/**
 * Loads the region's services list through the services worker. Statuses 0 and 7 count as
 * success (missing data gives an empty list); any other status is thrown as ApiException.
 */
class ServicesListCoroutine(
    private val worker: ServicesSource
) : suspend (CoroutineScope) -> List<ServiceItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ServiceItem> {
        val response = worker.servicesHelper.fetchServices()
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }
        return response.data?.servicesList ?: emptyList()
    }
}
