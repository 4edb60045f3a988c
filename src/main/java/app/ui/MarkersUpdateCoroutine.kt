/*
 * Runs in two guarded stages. First it clears the current markers and cluster; any exception there
 * ends the run. Then it sets the new collection and computes bounds, with exceptions swallowed.
 * The camera goes to the center of mapFragment.mapBounds, which is stored only when it is still
 * null and is reused on later runs.
 */
package app.ui

import app.maps.Coordinates
import app.maps.MarkerCollection
import app.maps.MarkerEntity2
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

// Replaces the map markers with the given entities and centers the camera on their bounds.
class MarkersUpdateCoroutine(
    private val mapFragment: CityMapFragment,
    private val entities: List<MarkerEntity2>
) {

    suspend fun run() {


        try {

            mapFragment.cityPickListener?.map?.removeAllMarkers()

            mapFragment.cityPickListener?.map?.removeCluster("123456")
        } catch (ignored: Exception) {
            return
        }

        try {

            val collection = MarkerCollection(entities)

            mapFragment.cityPickListener?.setMarkers(collection)

            val bounds = LatLngBounds.Builder()



            for (tag in entities) {
                // A null latitude or longitude throws here, which abandons the camera move after
                // the markers have already been set.
                val lat = tag.coordinates.latitude!!
                val lon = tag.coordinates.longitude!!
                val latLng = LatLng(lat, lon)
                bounds.include(latLng)
            }

            // build() throws when no point was included, so an empty list sets markers but never
            // moves the camera.
            val boundsVal = bounds.build()
            if (mapFragment.mapBounds == null) {
                mapFragment.mapBounds = boundsVal
            }


            val listener = mapFragment.cityPickListener
            if (listener != null) {
                val lat2 = mapFragment.mapBounds!!.center.latitude
                val lon2 = mapFragment.mapBounds!!.center.longitude

                val coordsDef2 = Coordinates(lat2, lon2)

                // Zoom is fixed at 9 regardless of how wide the bounds are.
                listener.moveTo(coordsDef2, 9f, false)

            }

        } catch (ignored: Exception) {
        }

    }
}
