/*
 * Looks up display names for the current region and city and publishes them to the view model's
 * mapImage and mapsError values. Both lookups go through the model's maps worker, cast to
 * MapRepositoryImpl, using the current tag. Each block has its own try, so a failure in one leaves
 * that value unchanged and does not stop the other. An empty result publishes an empty string.
 */
package app.ui

import android.content.Context
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.card.sync.MapRepositoryImpl
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.utils.SettingsKeys

class RegionMapLoader3(
    private val model: RegionMapViewModel
) {
    suspend fun load() {
        // REGION NAME
        var mapName: String? = null
        try {
            val maps = (model.cityExport.mapsWorker as MapRepositoryImpl)
                .loadTagsByName(AppUtils.getCurrentTag())
            if (maps.isNotEmpty()) {
                mapName = maps[0].name
                // The loop has no break, so if several maps match regionId and group the last one
                // wins; if none match, the first map's name stays.
                for (map in maps) {
                    if (map.id == AppState.regionId &&
                        map.group == SecureSettings.getRegionGroup()
                    ) {
                        mapName = map.name
                    }
                }
                model.mapImage.setValue(mapName)
            } else {
                model.mapImage.setValue("")
            }
        } catch (ignored: Exception) {
            // noop
        }

        // CITY NAME
        try {
            // Features are loaded for the current regionId, so the city list depends on the region
            // state at call time, not on the map found above.
            val features = (model.cityExport.mapsWorker as MapRepositoryImpl)
                .loadFeatures(AppState.regionId, AppUtils.getCurrentTag())
            var cityName: String? = null
            if (features.isNotEmpty()) {
                cityName = features[0].name
                val prefKey = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                // A missing "city" entry reads as 0, so the first feature's name is kept unless
                // some feature has id 0.
                val selectedCityId = App.getLockHolder().getAppContext()
                    .getSharedPreferences(prefKey, Context.MODE_PRIVATE)
                    .getInt("city", 0)
                for (feature in features) {
                    if (feature.id == selectedCityId) {
                        cityName = feature.name
                    }
                }
                model.mapsError.setValue(cityName)
            } else {
                model.mapsError.setValue("")
            }
        } catch (ignored: Exception) {
            // noop
        }
    }
}
