/*
 * Handles map-screen events for a MapFragment, choosing the action by the eventType fixed at
 * construction. Type 0 receives a MapState, stores it on the owner, wires cluster, marker,
 * location-source and map-click listeners, then starts location tracking. Type 1 focuses a MapTag
 * for logged-in users, or shows a login snackbar. Type 2 selects a city from a list item, and any
 * other type moves the camera to coordinates one zoom step closer. The cluster listener creates
 * another instance of this class, so those events come back through invoke.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.maps.Coordinates
import app.maps.ScreenLocation2
import app.map.MapState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.brisarex.geo.data.LatLon
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.api.models.map.MapTag

/**
 * The argument that invoke expects depends on eventType, and an argument of the wrong type fails
 * the cast.
 */
class MapEventHandler(
    private val owner: MapFragment,
    private val eventType: Int,
) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        when (eventType) {
            0 -> {
                val mapState = p1 as MapState
                // Stored first because every later step reads the state back from
                // owner.cityPickListener.
                owner.cityPickListener = mapState
                val coordinatesHandler = MapEventHandler(owner, 3)
                // A cluster is reported by the centre of its markers
                val clusterClickListener = { c: ru.brisarex.geo.data.Cluster -> coordinatesHandler(Coordinates(c.markers.mapNotNull { it.coordinates.latitude }.average(), c.markers.mapNotNull { it.coordinates.longitude }.average())); Unit }
                // Latitudes and longitudes are averaged separately after nulls are dropped, e.g.
                // markers at latitudes 10 and 20 give 15; if none remain, average returns NaN. The
                // result goes to a type-3 instance of this class.
                mapState.map.setOnClusterClickListener(clusterClickListener)
                // Each wiring step re-reads cityPickListener and is skipped if it is null.
                var coordinates = owner.cityPickListener
                if (coordinates != null) {
                    val coroutine = MapActionHandler(owner, 0)
                    // The SDK reports only the ids of a clicked marker, not its position
                    val markerClickListener = { externalId: String, _: String -> coroutine(externalId, Coordinates()) }
                    coordinates.map.setOnMarkerClickListener(markerClickListener)
                }
                coordinates = owner.cityPickListener
                if (coordinates != null) {
                    val activateCoroutine = MapSourceHolder(owner, 1)
                    val locationSource = androidx.lifecycle.U(activateCoroutine, 11)
                    coordinates.map.setLocationSource(locationSource)
                }
                coordinates = owner.cityPickListener
                if (coordinates != null) {
                    val coroutine = MapActionHandler(owner, 1)
                    val map = coordinates.map
                    val mapClickListener = { lat: Double, lon: Double -> map.getScreenCoordinates(LatLon(lat, lon)) { _, p -> coroutine(Coordinates(lat, lon), ScreenLocation2(p.x, p.y)) } }
                    // A map click converts the tapped point to screen coordinates through a
                    // callback, then passes both positions to a type-1 MapActionHandler.
                    coordinates.map.setOnMapClickListener(mapClickListener)
                }
                owner.listMode = true
                val hub = owner.lifecycleScope
                val coroutine = LocationTrackingStartJob(owner, null)
                // Launched in the fragment's lifecycleScope, so the job is cancelled when the
                // fragment is destroyed.
                hub.launch(block = coroutine as suspend CoroutineScope.() -> Unit)
            }
            1 -> {
                val coordinates = p1 as MapTag
                val cardAppearance = AppUtils.isLoggedIn()

                if (cardAppearance) {
                    // The list view is toggled before the focus job starts, so it stays toggled
                    // even if the try block below fails.
                    owner.toggleListView()
                    // A NullPointerException thrown while reading the tag or launching the focus
                    // job is caught and ignored.
                    try {
                        val latitude = coordinates.lat
                        val longitude = coordinates.lng
                        val hub = owner.lifecycleScope
                        hub.launch(
                            block = MapTagFocusJob(owner, latitude, longitude, null, null) as suspend CoroutineScope.() -> Unit,
                        )
                    } catch (e: NullPointerException) {
                    }
                } else {
                    val baseActivity = owner.requireActivity() as BaseActivity
                    val message = owner.getString(R.string.profile_login_popup_text)
                    baseActivity.showSnackbar(0, message)
                }
            }
            2 -> {
                val listItem = p1 as MapListItem
                owner.isFirstLoad = true
                owner.mapViewModel.selectCity(listItem)
            }
            else -> {
                // Reached for type 3 from cluster clicks, and for any eventType outside 0 to 2.
                val coordinates = p1 as Coordinates
                Logger2.log(
                    AppUtils,
                    "OpenMap",
                    "Clusterlocatin = $coordinates",
                )
                val mapState = owner.cityPickListener
                if (mapState != null) {
                    // The move targets one step closer than the current zoom and is animated, e.g.
                    // a zoom of 12 becomes 13.
                    val zoom = mapState.map.zoom
                    val targetZoom = if (zoom == null) null else zoom + 1
                    mapState.moveTo(coordinates, targetZoom!!.toFloat(), true)
                }
            }
        }
        return Unit
    }
}
