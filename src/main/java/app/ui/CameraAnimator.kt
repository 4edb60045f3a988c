/*
 * Moves the fragment's map camera to a fixed position with animation when run as a suspendable
 * action; a missing map or any exception from the call is silently ignored.
 */
package app.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import kotlinx.coroutines.CoroutineScope

class CameraAnimator(
    private val owner: CityMapFragment2,
    private val position: CameraPosition
) : SuspendableAction {
    override suspend fun run(params: CoroutineScope) {
        try {
            val map = owner.googleMap!!
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        } catch (ignored: java.lang.Exception) {
        }
    }

}
