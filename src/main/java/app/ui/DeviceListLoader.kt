/*
 * Loads the app list on the IO dispatcher and publishes it to the view model's status, with the
 * scanning flag raised for the duration. On failure it clears the flag and posts a CardActionEvent
 * carrying the exception and act to devices.
 */
package app.ui

import app.card.sync.AppsLoader
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.DeviceListFragmentViewModel

suspend fun loadDeviceList(
    scope: CoroutineScope,
    model: DeviceListFragmentViewModel,
    act: Boolean,
) {
    val form = model.scanning
    try {
        form.value = true

        val liveData = model.status
        val repository = model.cityExport.appsWorker

        val items =
            withContext(Dispatchers.IO) {
                AppsLoader(repository).loadApps()
            }
        liveData.value = items
        form.value = false
    } catch (ex: Exception) {
        // Cancellation also arrives here as an exception, so this check keeps a cancelled load
        // from posting an error event.
        if (scope.coroutineContext.isActive) {
            form.value = false
            model.devices.value = CardActionEvent(ex, act)
        }
    }
}
