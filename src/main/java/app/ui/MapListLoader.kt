package app.ui

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.coroutines.CoroutineLauncher
import app.core.AppHelper
import ru.cyvezo.transport.fragment.MapFragmentViewModel
import ru.cyvezo.transport.utils.SettingsKeys

internal suspend fun loadMapList(viewModel: MapFragmentViewModel) {
    // The list is emptied first, so a failed load leaves it empty.
    viewModel.features.k(emptyList<Any>())
    val mapList = try {
        viewModel.cityExport.mapRepository.loadFeatures(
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
        viewModel.favoriteFeatures.k(mapList)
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
