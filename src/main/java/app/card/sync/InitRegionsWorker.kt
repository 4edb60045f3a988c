package app.card.sync

import app.analytics2.AppState
import app.analytics2.AppUtils
import org.spongycastle.crypto.digests.a_2
import ru.cyvezo.transport.App

// Function: initRegionsWorker
// Summary: Loads map regions, refreshes cached region order, and persists the first region as selected when the current one is not among them.

suspend fun initRegionsWorker(mapRepository: MapRepositoryImpl, sourceKey: String) {
    val regions = mapRepository.loadRegions()
    // Stored regions are synced before the empty check, so an empty response still updates them.
    mapRepository.mapDao.addNewAndremoveAllNotActualRegions(regions, sourceKey)
    if (regions.isEmpty()) {
        return
    }

    // Weight is the position in the response, e.g. the third region gets 2.
    var index = 0
    for (region in regions) {
        mapRepository.mapDao.updateRegionWeight(region.id, index)
        index++
    }

    // With regionId 0, the first region is always selected without checking membership.
    if (AppState.regionId != 0) {
        val regionIds = ArrayList<Int>(regions.size)
        for (region in regions) {
            a_2.p(region.id, regionIds)
        }
        // A region that is still listed is kept, and regional settings are not reloaded.
        if (regionIds.contains(AppState.regionId)) {
            return
        }
    }

    // Persist the selected region group and region id
    if (regions.isNotEmpty()) {
        val regionId = regions[0].id
        val group = regions[0].group
        a_2.o(0, group, "settings", "region-group")
        AppState.regionGroup = group
        val editor = App.getContext().getSharedPreferences("settings", 0).edit()
        editor.putInt("region", regionId)
        editor.commit()
        AppState.regionId = regionId
    } else {
        a_2.o(0, 0, "settings", "region-group")
        AppState.regionGroup = 0
        val editor = App.getContext().getSharedPreferences("settings", 0).edit()
        editor.putInt("region", 0)
        editor.commit()
        AppState.regionId = 0
    }

    AppUtils.log("PROBLEM", "INIT MAPsWORKER")
    AppState.loadRegionalSettings()
}
