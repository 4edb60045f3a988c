/*
 * After a camera animation finishes, zooms the map back out to the owner's defaultZoom if it ended
 * closer than that; a cancelled animation leaves the camera unchanged.
 */
package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

class ZoomClampCallback(
    val owner: CityMapFragment2
) : GoogleMap.CancelableCallback {

    override fun onFinish() {
        val cameraZoom = owner.googleMap!!.cameraPosition.zoom
        if (cameraZoom > owner.defaultZoom) {
            owner.googleMap!!.moveCamera(CameraUpdateFactory.zoomTo(owner.defaultZoom))
        }
    }

    override fun onCancel() = Unit
}
