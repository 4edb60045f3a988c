/*
 * Loads the regions and the city maps for the location screen through the maps worker and
 * publishes the chosen region and city as LiveData. loadRegions refreshes the map data for the
 * city key, stores the region list and picks the saved region or else the last one. loadMaps
 * fetches the maps of the saved region and picks the city stored in the region group's preferences
 * or else the last map. Both suspend functions call setValue, so they must run on the main thread.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics2.AppState
import app.card.sync.MapRepositoryImpl
import common.Utils
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.utils.SettingsKeys

class LocationFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val state = MutableLiveData<Any?>()
    val isLoading = MutableLiveData<Boolean?>(false)
    val isRegionsLoading = MutableLiveData<Boolean?>(false)
    val isMapsLoading = MutableLiveData<Boolean?>(false)
    val hasError = MutableLiveData<Boolean?>(false)
    val regions = MutableLiveData<Any?>()
    val regionsList: MutableLiveData<List<RegionItem>?>
    val regionName = MutableLiveData<String?>("")
    val regionGroup = MutableLiveData<Int?>()
    val selectedRegionId = MutableLiveData<Int?>()
    /**
     * This is read once from AppState at construction; loadMaps and loadRegions read
     * AppState.savedRegionId directly instead of this field.
     */
    var savedRegionId: Int
    val maps = MutableLiveData<List<MapListItem>?>()
    val cityName = MutableLiveData<String?>("")
    val cityId = MutableLiveData<Int?>()
    /** Load failures of the location screen (shown by the profile host). */
    val unusedState = MutableLiveData<app.events.CardActionEvent?>()
    /** Set when the region has no maps for a user without a stored city. */
    val noMapsAvailable = MutableLiveData<Boolean?>(false)
    var savedCityId: Int
    
    init {
        val state = MutableLiveData<Boolean?>(true)
        this.regionsList = MutableLiveData<List<RegionItem>?>()
        this.savedRegionId = AppState.savedRegionId
        AppState.getRegionGroup()
        this.savedCityId = AppState.getCity()
    }

    suspend fun loadMaps() {
        Utils.log("Location", "start getMaps")
        // When both AppState checks return false, nothing is fetched: the list becomes empty and
        // the city falls back to id 0 and an empty name.
        if (!AppState.refreshRegionId() && !AppState.needsKeyReset()) {
            maps.setValue(emptyList<MapListItem>())
            cityId.setValue(0)
            cityName.setValue("")
            return
        }
        // The cast needs mapsWorker to be a MapRepositoryImpl; any other type throws
        // ClassCastException here.
        val items = (cityExport.mapsWorker as MapRepositoryImpl).loadFeatures(
            AppState.savedRegionId,
            Utils.getCityKey()
        )
        maps.setValue(items)
        // An empty result resets the city to 0 and an empty name, the same as the early return
        // above.
        if (!items.isEmpty()) {
            val selected = this.selectedMap(items)
            cityId.setValue(selected.id)
            cityName.setValue(selected.name)
        } else {
            cityId.setValue(0)
            cityName.setValue("")
        }
        Utils.log("Location", "end getMaps")
    }

    private fun selectedMap(items: List<MapListItem>): MapListItem {
        val prefs = App.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalSettingsGroupName(
                AppState.getRegionGroup()
            ), 0
        )
        // Preferences are per region group (mode 0, private). Example: with stored city 7 and maps
        // 3, 7 and 9, map 7 is chosen; with nothing stored (0) and no map 0, the last map, 9, is
        // chosen.
        val cityId = prefs.getInt("city", 0)
        // last() throws on an empty list, which is why loadMaps calls this only when items is not
        // empty.
        return items.firstOrNull { it.id == cityId } ?: items.last()
    }

    suspend fun loadRegions() {
        Utils.log("Location", "start getRegions")
        (cityExport.mapsWorker as MapRepositoryImpl).refreshMap(Utils.getCityKey())
        val items = (cityExport.mapsWorker as MapRepositoryImpl).loadTagsByName(Utils.getCityKey())
        this.regionsList.setValue(items)
        val regionsList = this.regionsList.value
        Utils.log("REgions", regionsList?.size.toString())
        // The saved region if it is listed, else the last region; this is null when the list is
        // null or empty, so selectedRegionId becomes null too.
        val regionSelected = this.regionsList.value?.firstOrNull { it.id == AppState.savedRegionId }
            ?: this.regionsList.value?.lastOrNull()
        selectedRegionId.setValue(regionSelected?.id)
        // The name and the group are looked up again by the chosen id with the same fallback, so
        // both come from the same item as selectedRegionId.
        regionName.setValue(
            (this.regionsList.value?.firstOrNull { it.id == selectedRegionId.value }
                ?: this.regionsList.value?.lastOrNull())?.name
        )
        regionGroup.setValue(
            (this.regionsList.value?.firstOrNull { it.id == selectedRegionId.value }
                ?: this.regionsList.value?.lastOrNull())?.group
        )
        Utils.log("Location", "end getRegions")
    }
}
