/*
 * Replaces the map's markers with the given list, then moves the camera. update() empties the
 * Google map, the fragment's mapPoints, its selection and the cluster manager, then adds each
 * marker to the cluster manager and mapPoints, stores the list as items and re-clusters. The
 * camera fits the bounds of those items. With no items it returns to the bounds saved in
 * visibleBounds, or animates to a default position when none were saved.
 */
package app.ui

import app.analytics2.AppUtils
import app.analytics2.Logger2
import androidx.lifecycle.lifecycleScope
import map.cluster.MapTagClusterItem
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

public class MapMarkersUpdater(
    public val mapFragment: CityMapFragment2,
    public val markers: ArrayList<MapTagClusterItem>
) {
    public suspend fun update() {
        // Clear and fill the map
        try {
            mapFragment.googleMap.clear()
            mapFragment.mapPoints.clear()
            mapFragment.selectedItem = null
            mapFragment.clusterManager!!.clearItems()
            // Each marker is added in its own try, so a marker that throws is skipped and the rest
            // still load.
            markers.forEach { marker ->
                try {
                    mapFragment.clusterManager!!.addItem(marker)
                    mapFragment.mapPoints.add(marker)
                } catch (e: Exception) {
                }
            }
            // If an earlier step throws, this assignment is skipped and the camera code below
            // works on the previous items.
            mapFragment.items = markers
            mapFragment.clusterManager!!.cluster()
        } catch (e: Exception) {
        }

        // Adjust the camera
        Logger2.log(AppUtils.instance, "MOVE MAP CAMERA", "NOW")
        if (mapFragment.items.isNotEmpty()) {
            // Has points
            val boundsBuilder = LatLngBounds.Builder()
            mapFragment.items.forEach { item ->
                val point = item.markerOptions!!
                boundsBuilder.include(point.getPosition())
            }
            val bounds = boundsBuilder.build()
            // Only the first non-empty bounds are kept, so a later call with an empty list returns
            // to that first area, not the most recent one.
            if (mapFragment.visibleBounds == null) mapFragment.visibleBounds = bounds

            val widthPixels = mapFragment.resources.displayMetrics.widthPixels
            // The fit box is the full display width by 85% of the display height, padded by 15% of
            // the width. A 1080 by 2400 display gives 1080 by 2040 with 162 pixels of padding.
            val height = (mapFragment.resources.displayMetrics.heightPixels * 0.85f).roundToInt()
            val boundsPadding = (widthPixels * 0.15).toInt()
            mapFragment.activity?.runOnUiThread {
                mapFragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, widthPixels, height, boundsPadding))
            }
        } else {
            if (mapFragment.visibleBounds != null) {
                val widthPixels = mapFragment.resources.displayMetrics.widthPixels
                val height = (mapFragment.resources.displayMetrics.heightPixels * 0.85f).roundToInt()
                val boundsPadding = (widthPixels * 0.15).toInt()
                mapFragment.activity?.runOnUiThread {
                    mapFragment.visibleBounds?.let { savedBounds ->
                        mapFragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(savedBounds, widthPixels, height, boundsPadding))
                    }
                }
            } else {
                val defCameraPos = CameraPosition.Builder()
                    .target(LatLng(0.0, 0.0))
                    .zoom(10f)
                    .build()
                mapFragment.lifecycleScope.launch {
                    mapFragment.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(defCameraPos))
                }
            }
        }
    }
}
