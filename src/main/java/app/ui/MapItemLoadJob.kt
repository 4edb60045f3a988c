package app.ui

import app.analytics2.AppUtils
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.fragment.MapFragmentViewModel

/**
 * Builds the map of [city] with the view model's current feature filter and posts it to mapData.
 * No city means nothing to load; a failed load leaves the last map in place.
 */
class MapItemLoadJob(
    private val city: MapListItem?,
    private val viewModel: MapFragmentViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val item = city ?: return
        try {
            val map = viewModel.cityExport.mapsWorker.buildMapItem(item, viewModel.features.value, AppUtils.getCityCode())
            viewModel.mapData.setValue(map)
        } catch (e: Exception) {
        }
    }
}
