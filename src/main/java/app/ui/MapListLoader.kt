package app.ui

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import app.core.AppHelper
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.MapFragmentViewModel
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.utils.SettingsKeys

internal suspend fun loadMapList(viewModel: MapFragmentViewModel) {
    // The list is emptied first, so a failed load leaves it empty.
    viewModel.features.setValue(ArrayList())
    val mapList = try {
        viewModel.cityExport.mapsWorker.loadFeatures(
            AppState.regionId,
            AppUtils.getLanguage()
        )
    } catch (e: Exception) {
        return
    }
    try {
        // The first entry is the default. An empty list throws here and is caught below, so
        // nothing is published.
        viewModel.selectedCity = mapList[0]
        val city_id =
            AppHelper.getAppContext()
                .getSharedPreferences(
                    SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup()),
                    Context.MODE_PRIVATE
                )
                .getInt("city", 0)
        // The saved "city" id (0 when unset) overrides the default. If ids repeat, the last match
        // wins.
        for (feature in mapList) {
            if (feature.id == city_id)
                viewModel.selectedCity = feature
        }
        viewModel.cities.setValue(mapList.toMutableList())
        CoroutineLauncher.launch(
            viewModel.viewModelScope, null, null, MapItemLoadJob(
                viewModel.selectedCity,
                viewModel
            )
            , 3
        )
    } catch (e: Exception) {
    }
}

/** The view model's map list load as a launchable block (see loadMapList). */
class MapListLoader(val viewModel: MapFragmentViewModel, val completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadMapList(viewModel)
}

/**
 * Builds the map of [city] with the features currently selected as filters and publishes it, with
 * the city's name and id, to the view model. No city means nothing to load; a failed build keeps
 * the previous map.
 */
class MapItemLoadJob(
    val city: MapListItem?,
    val viewModel: MapFragmentViewModel,
    val completion: Continuation<*>? = null
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val selected = city ?: return
        viewModel.cityTitle.setValue(selected.name)
        viewModel.cityId.setValue(selected.id)
        try {
            val map = viewModel.cityExport.mapsWorker.buildMapItem(
                selected, viewModel.features.value, AppUtils.getLanguage()
            )
            viewModel.mapData.setValue(map)
        } catch (e: Exception) {
        }
    }
}
