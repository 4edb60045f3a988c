/*
 * Animates the fragment's map to fit visibleBounds inside a width by height pixel box with
 * padding. A null map or bounds throws at !! and is caught, so the camera does not move.
 */
package app.ui

import com.google.android.gms.maps.CameraUpdateFactory

class MapCameraRunnable(
    val fragment: CityMapFragment2,
    val width: Int,
    val height: Int,
    val padding: Int
) : Runnable {
    override fun run() {
        try {
            val map = fragment.googleMap!!
            val visibleBounds = fragment.visibleBounds!!
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(visibleBounds, width, height, padding), MapCameraCallback(null, fragment))
        } catch (e: java.lang.Exception) {
        }
    }
}
