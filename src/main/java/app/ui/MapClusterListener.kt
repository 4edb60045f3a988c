/*
 * Handles map events for CityMapFragment2. Camera changes re-run clustering, and cluster taps zoom
 * in one level at the cluster's position. Selection state is shared through the fragment's
 * selectedItem and markerIcon. A marker tap recolors the new marker, restores the previous
 * marker's saved icon and then saves the new marker's icon. A tap on empty map dismisses the
 * service point sheet and restores the selected marker's icon.
 */
package app.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import kotlin.math.pow
import map.cluster.MapTagClusterItem

class MapClusterListener(val mapFragment: CityMapFragment2) : GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterItemClickListener<MapTagClusterItem>, ClusterManager.OnClusterClickListener<MapTagClusterItem>, GoogleMap.OnMapClickListener {
    private val MAX_ZOOM_LEVEL = 9

    override fun onCameraChange(cameraPosition: CameraPosition) {
        // Runs on every camera change, so clusters are recomputed after each pan or zoom.
        // clusterManager must already be set, or the !! throws.
        mapFragment.clusterManager!!.cluster()
    }

    override fun onClusterClick(cluster: Cluster<MapTagClusterItem>): Boolean {
        var currentZoomLevel = 0
        while (currentZoomLevel < MAX_ZOOM_LEVEL && cluster.size > 2.0.pow(currentZoomLevel.toDouble()).toInt()) currentZoomLevel++

        val latitude = cluster.position.latitude
        val longitude = cluster.position.longitude
        // The target zoom is the current camera zoom plus one, e.g. 12 becomes 13. Returning true
        // consumes the click.
        mapFragment.moveCameraTo(latitude, longitude, 1 + mapFragment.googleMap!!.cameraPosition.zoom, null)
        return true
    }

    override fun onMapClick(latLng: LatLng) {
        mapFragment.servicePointSheet?.dismiss()
        try {
            val selected = mapFragment.selectedItem
            if (selected != null) {
                val marker = mapFragment.cityListener!!.getMarker(selected)
                // Restores the icon saved at selection time. selectedItem stays set, and any
                // lookup failure is swallowed.
                marker.setIcon(mapFragment.markerIcon)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onClusterItemClick(clusterItem: MapTagClusterItem): Boolean {
        val currentMarkerOptions = clusterItem
        val currentMarker = mapFragment.cityListener!!.getMarker(currentMarkerOptions)
        // Recolors the tapped marker before the previous selection is restored.
        currentMarker.setIcon(BitmapDescriptorFactory.defaultMarker(340.0f))
        val selected = mapFragment.selectedItem
        try {
            if (selected != null && selected != currentMarkerOptions) {
                // The previous marker is restored only when an icon was saved.
                if (mapFragment.markerIcon != null) {
                    val marker = mapFragment.cityListener!!.getMarker(selected)
                    marker.setIcon(mapFragment.markerIcon)
                }
            }
        } catch (ignored: Exception) {
        }
        mapFragment.selectedItem = currentMarkerOptions
        // Saves the icon from the item's marker options so the next marker tap or map click can
        // restore it.
        mapFragment.markerIcon = currentMarkerOptions.markerOptions.icon
        mapFragment.moveCameraTo(currentMarkerOptions.position.latitude, currentMarkerOptions.position.longitude, mapFragment.defaultZoom, currentMarkerOptions.mapTag)
        return true
    }

}
