/*
 * Fills viewModel.services and drives its isLoading flag. Unauthorized users, or a disabled
 * services flag, get an empty list with no request; otherwise ServicesListCoroutine runs on the IO
 * dispatcher. On an exception the list is emptied and an ErrorEvent is published, but only while
 * the given scope is still active.
 */
package app.ui

import app.analytics2.FeatureFlags
import app.card.sync.ServicesListCoroutine
import app.events.ErrorEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.ServicesViewModel

/**
 * Загружает список сервисов в [viewModel]; при ошибке сбрасывает список
 * и публикует событие ошибки.
 */
class ServicesLoader(
    val viewModel: ServicesViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.isLoading.value = true
            val services = viewModel.services
            val list: List<ServiceItem> = if (!App.isAuthorized || !FeatureFlags.isServicesEnabled()) {
                emptyList()
            } else {
                withContext(Dispatchers.IO, ServicesListCoroutine(viewModel.cityExport.servicesWorker))
            }
            services.value = list
            viewModel.isLoading.value = false
        } catch (e: Exception) {
            // If the scope is no longer active, the exception is dropped and no state changes.
            if (scope.coroutineContext.isActive) {
                viewModel.isLoading.value = false
                viewModel.services.value = emptyList()
                val errorEvent = viewModel.errorEvent
                errorEvent.value = ErrorEvent(e)
                // The event is cleared right after it is set, so it is not kept as the current
                // value.
                errorEvent.value = null
            }
        }
    }
}
