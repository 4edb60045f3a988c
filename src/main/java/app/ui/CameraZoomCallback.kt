package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

// caps the zoom level once a camera animation has finished
class CameraZoomCallback constructor(val binder: CityMapFragment2) :
    GoogleMap.CancelableCallback {
    /**
     * A cancelled animation leaves the zoom unchanged, and only a finished one is capped.
     */
    override fun onCancel() {
    }

    override fun onFinish() {
        if (binder.googleMap.getCameraPosition().zoom > binder.defaultZoom) {
            // moveCamera jumps without a callback, so this cap does not fire again.
            binder.googleMap.moveCamera(CameraUpdateFactory.zoomTo(binder.defaultZoom))
        }
    }


}
