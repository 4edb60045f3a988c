/*
 * Builds a camera position from the given coordinates and zoom and animates the fragment's map to
 * it over 500 ms, handing the tag and fragment to a MapCameraCallback.
 */
package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import ru.cyvezo.transport.api.models.map.MapTag

internal fun CityMapFragment2.cameraMoveCoroutine(
    latitude: Double,
    longitude: Double,
    zoom: Float,
        tag: MapTag
) {
    val cameraPosition = CameraPosition.Builder()
        .target(LatLng(latitude, longitude))
        .zoom(zoom)
        .build()
    // The non-null assertion throws if the map is not set yet.
    googleMap!!.apply {
        animateCamera(
            CameraUpdateFactory.newCameraPosition(cameraPosition),
            500,
            MapCameraCallback(tag, this@cameraMoveCoroutine)
        )
    }
}
