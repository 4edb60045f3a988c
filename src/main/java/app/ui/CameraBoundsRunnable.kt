/*
 * Animates the owner's map camera to fit the given bounds inside a width-by-height area with
 * padding, and passes a ZoomClampCallback for the owner to the animation.
 */
package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds

class CameraBoundsRunnable(
    private val owner: CityMapFragment2,
    private val bounds: LatLngBounds,
    private val width: Int,
    private val height: Int,
    private val padding: Int
) : Runnable {
    override fun run() {
        val map = owner.googleMap!!
        val update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
        map.animateCamera(update, ZoomClampCallback(owner))
    }
}
