/*
 * Tracks the selected region and city map for the region and sign-up screens. Picking a region
 * stores its group and id in settings and AppState, reloads regional settings and launches a map
 * refresh; updateMaps loads that region's maps and selects the saved city or the first map. The
 * region list comes from the maps repository, and several getters give the same LiveData other
 * names. cityExport.mapsWorker is cast to MapRepositoryImpl throughout, so any other worker type
 * fails with ClassCastException.
 */
package ru.cyvezo.transport.fragment

import app.ui.RegionMapLoader3
import app.ui.RegionMapUpdateJob
import app.events.CardActionEvent
import kotlinx.coroutines.launch
import app.card.sync.MapRepositoryImpl
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import org.spongycastle.crypto.digests.a_2
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.utils.SettingsKeys
import java.util.NoSuchElementException

class RegionMapViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val maps = MutableLiveData<List<MapListItem>>()
    @JvmField val mapName = MutableLiveData<String>()
    @JvmField val mapsError = MutableLiveData<Any?>()
    @JvmField val mapImage = MutableLiveData<String?>()
    @JvmField val selectedMapId = MutableLiveData<Any?>()
    @JvmField val regionItems = MutableLiveData<List<RegionItem>>()
    @JvmField val selectedRegionName = MutableLiveData("")
    @JvmField val selectedRegionId = MutableLiveData<Int?>()
    @JvmField val mapsLoaded = MutableLiveData<CardActionEvent?>()
    @JvmField val isRegionLoading = MutableLiveData(false)

    /**
     * Does nothing for a negative id, for the current city, or for an id missing from the loaded
     * maps (an unset list counts as empty). With maps 3 and 7 loaded and city 3, selectMap(7)
     * stores city 7 and updates the id and name, while selectMap(3) or selectMap(9) change
     * nothing.
     */
    fun selectMap(mapId: Int) {
        if (mapId < 0) return
        if (mapId == AppState.settings.getCity()) return

        val currentMaps = maps.getValue() ?: emptyList()
        val foundMap = currentMaps.firstOrNull { it.id == mapId } ?: return

        if (foundMap.id == AppState.settings.getCity()) return

        SecureSettings.setCity(foundMap.id, false)
        selectedMapId.setValue(foundMap.id)
        mapName.setValue(foundMap.name)
    }

    /**
     * The group is written before the id, and both before loadRegionalSettings; refreshMaps comes
     * last, so the map update is launched only after AppState.regionId, which updateMaps reads,
     * holds the new region.
     */
    fun selectRegion(region: RegionItem) {
        val regionId = region.id
        val regionGroup = region.group

        val appHelper = App.lockHolder
        a_2.o(0, regionGroup, "settings", "region-group")
        AppState.regionGroup = regionGroup

        a_2.o(0, regionId, "settings", "region")
        AppState.regionId = regionId

        SecureSettings.loadRegionalSettings()

        selectedRegionId.setValue(region.id)
        selectedRegionName.setValue(region.name)

        refreshMaps(this)
    }

    /** Loads the regions from the maps repository and publishes them to regionItems. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadRegionList(): List<RegionItem> {
        val list = (cityExport.mapsWorker as MapRepositoryImpl).RegionListLoader(AppUtils.getLanguage()) as List<RegionItem>
        // postValue, unlike setValue, may be called off the main thread, where a suspend function
        // may be running.
        regionItems.postValue(list)
        return list
    }

    fun loadRegions() {
        viewModelScope.launch { RegionMapLoader3(this@RegionMapViewModel).load() }
    }

    /** The splash's names: the region loading flag, the selected region name, the map refresh. */
    val subtitleLive: MutableLiveData<Boolean> get() = isRegionLoading
    val selectedRegion: MutableLiveData<String> get() = selectedRegionName
    fun loadMaps() = refreshMaps(this)

    /** The sign-up screens' names: the city (map) list and the region list. */
    val cityList: MutableLiveData<List<MapListItem>> get() = maps
    val regionList: MutableLiveData<List<RegionItem>> get() = regionItems
    /**
     * Same object as regionList, so observers of either see the same updates.
     */
    val liveData: MutableLiveData<List<RegionItem>> get() = regionItems

    companion object {
        /**
         * Uses setValue, so it must resume on the main thread. An empty result resets the id to 0
         * and the name to "" and leaves FeatureFlags.mapsAllowed as it was. With map ids 4, 9 and
         * 12, saved city 9 selects 9 and saved city 5 keeps the first map, 4. The id and name are
         * set before maps, so observers of maps see the selection already updated.
         */
        @JvmStatic
        suspend fun updateMaps(viewModel: RegionMapViewModel) {
            Logger2.log(AppUtils.logger, "MODE_SUPPORT", "UPDATE MAPS")
            val maps = (viewModel.cityExport.mapsWorker as MapRepositoryImpl).loadFeatures(
                AppState.regionId,
                AppUtils.getLanguage()
            )
            if (maps.isEmpty()) {
                Logger2.log(AppUtils.logger, "PROBLEM", "MAPS EMPTY")
                viewModel.selectedMapId.setValue(0)
                viewModel.mapName.setValue("")
                viewModel.maps.setValue(maps)
            } else {
                Logger2.log(AppUtils.logger, "PROBLEM", "MAPS NOT EMPTY")
                val selectedMapId = viewModel.selectedMapId
                var item = maps[0]
                // The saved city is read from the settings group for the current region group.
                val regionalSettingsGroupName = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                val helper = App.lockHolder
                val city = a_2.c(0, 0, regionalSettingsGroupName, "city")
                // The saved city wins over the first map; the last match is taken
                for (candidate in maps) {
                    if (candidate.id == city) {
                        item = candidate
                    }
                }
                selectedMapId.setValue(item!!.id)
                viewModel.mapName.setValue(item!!.name)
                viewModel.maps.setValue(maps)
                FeatureFlags.mapsAllowed = (viewModel.cityExport.mapsWorker as MapRepositoryImpl).hasTags(AppState.regionId, AppUtils.getLanguage())
            }
        }

        /**
         * Replaces regionItems first, then selects the item whose id equals AppState.regionId and
         * takes its name. With regions 1 "A" and 2 "B" and regionId 2, the id becomes 2 and the
         * name "B"; with regionId 5 or an empty list it throws NoSuchElementException after
         * regionItems was set but before the id or name change. Only a null list sets both to
         * null.
         */
        @JvmStatic
        suspend fun updateSelectedRegion(viewModel: RegionMapViewModel) {
            viewModel.regionItems.setValue(
                (viewModel.cityExport.mapsWorker as MapRepositoryImpl).loadTagsByName(AppUtils.getLanguage())
            )
            val regionIdLiveData = viewModel.selectedRegionId
            val list = viewModel.regionItems.getValue()
            val selectedRegion = if (list != null) {
                list.firstOrNull { it.id == AppState.regionId }
                    ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
            } else {
                val firstList = viewModel.regionItems.getValue()
                if (firstList != null) firstList.firstOrNull() else null
            }
            regionIdLiveData.setValue(selectedRegion?.id)

            val regionNameLiveData = viewModel.selectedRegionName
            var nameToSet: String? = null
            val regionItemsList = viewModel.regionItems.getValue()
            if (regionItemsList != null) {
                var found = false
                for (item in regionItemsList) {
                    if (viewModel.selectedRegionId.getValue() != null && item.id == viewModel.selectedRegionId.getValue()) {
                        nameToSet = item.name
                        found = true
                        break
                    }
                }
                if (!found) {
                    throw NoSuchElementException("Collection contains no element matching the predicate.")
                }
            } else {
                val fallbackList = viewModel.regionItems.getValue()
                if (fallbackList != null) {
                    val firstItem = fallbackList.firstOrNull()
                    if (firstItem != null) {
                        nameToSet = firstItem.name
                    }
                }
            }
            regionNameLiveData.setValue(nameToSet)
        }

        /**
         * Returns at once; each call launches a separate RegionMapUpdateJob in viewModelScope,
         * which is cancelled when the ViewModel is cleared.
         */
        @JvmStatic
        fun refreshMaps(viewModel: RegionMapViewModel) {
            viewModel.viewModelScope.launch(block = RegionMapUpdateJob(viewModel, false, null))
        }
    }
}
