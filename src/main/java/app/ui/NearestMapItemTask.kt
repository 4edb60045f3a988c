/*
 * Compares the straight-line distance from the location to each map's centre and selects the
 * closest map through the view model. The loading flag is raised before the try block and lowered
 * in finally, so it always drops, whether the run succeeds, returns early or fails. Every list
 * entry is rebuilt through the map repository with the current city code, and one scratch Location
 * is reused for all the centres.
 */
package app.ui

import a.CoroutineLauncher
import android.location.Location
import app.analytics2.AppUtils
import app.card.sync.MapRepositoryImpl
import kotlin.coroutines.coroutineContext
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.fragment.RegionMapViewModel

/**
 * Selects the map whose center is closest to [location]; selects map 0 when
 * there are no maps. Errors are posted while the coroutine is still active.
 */
class NearestMapItemTask(private val model: RegionMapViewModel, private val location: Location) {

    suspend fun find() {
        val loading = this@NearestMapItemTask.model.isRegionLoading
        val maps = this@NearestMapItemTask.model.maps
        val registry = this@NearestMapItemTask.model.cityExport
        loading.setValue(true)

        try {
            val mapList = maps.getValue() as Collection<*>?
            if (mapList.isNullOrEmpty()) {
                this@NearestMapItemTask.model.selectMap(0)
                return
            }
            // A list with exactly one map selects nothing and leaves the current choice as it is.
            if ((maps.getValue() ?: emptyList<Unit>()).size <= 1) {
                return
            }
            // If the worker is not this repository type, the cast throws, and the exception is
            // handled below like any other error.
            val mapRepo = registry.mapsWorker as MapRepositoryImpl
            var nearest = mapRepo.buildMapItem(maps.getValue()!![0] as MapListItem, null, AppUtils.getCityCode())
            val scratch = Location("selected")
            var center = mapRepo.getMapCenter(nearest)
            scratch.latitude = center.latitude
            scratch.longitude = center.longitude
            // The first map's distance seeds the minimum, which is why the loop starts at index 1.
            var bestDistance = this@NearestMapItemTask.location.distanceTo(scratch)

            // The size is read once, but the list is read again for each index, so it must not
            // shrink while the loop runs.
            val size = maps.getValue()!!.size
            for (index in 1 until size) {
                val next = mapRepo.buildMapItem(
                    maps.getValue()!![index] as MapListItem,
                    null,
                    AppUtils.getCityCode(),
                )
                center = mapRepo.getMapCenter(next)
                scratch.latitude = center.latitude
                scratch.longitude = center.longitude
                val distance = this@NearestMapItemTask.location.distanceTo(scratch)
                // Because the comparison is strictly less-than, the earlier map wins a tie. With
                // distances of 1200, 800 and 800, the second map is chosen.
                if (distance < bestDistance) {
                    nearest = next
                    bestDistance = distance
                }
            }
            this@NearestMapItemTask.model.selectMap(nearest.id)
        } catch (e: Exception) {
            // If the coroutine is no longer active, the error is dropped and only the loading
            // reset in finally runs.
            if (CoroutineLauncher.isActive(coroutineContext)) {
                this@NearestMapItemTask.model.mapsLoaded.setValue(CardActionEvent(e, true))
            }
        } finally {
            loading.setValue(false)
        }
    }
}
