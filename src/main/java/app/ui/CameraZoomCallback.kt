package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

// caps the zoom level once a camera animation has finished
class CameraZoomCallback constructor(val binder: MainPresenter) :
    GoogleMap.CancelableCallback {
    /**
     * A cancelled animation leaves the zoom unchanged, and only a finished one is capped.
     */
    override fun onCancel() {
    }

    override fun onFinish() {
        if (binder.mMap!!.getCameraPosition().zoom > binder.MAX_ZOOM) {
            // moveCamera jumps without a callback, so this cap does not fire again.
            binder.mMap!!.moveCamera(CameraUpdateFactory.zoomTo(binder.MAX_ZOOM))
        }
    }


}
