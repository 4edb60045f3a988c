package app.state

import app.maps.Coordinates
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.mapssdk.map.MapController
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnController
import ru.brisarex.geo.mapssdk.compass.CompassController

/** A ready map: its controller and the controllers of its location button and compass. */
class MapState(
    val map: MapController,
    val myLocationBtnController: MyLocationBtnController,
    val compassController: CompassController,
) {
    /** Centres the map on [coordinates] at [zoom]. */
    fun moveTo(coordinates: Coordinates, zoom: Float, animated: Boolean) {
        map.setCenterWithZoom(MapLocation(coordinates.latitude, coordinates.longitude), zoom, animated)
    }

    /** Shows [collection] on the map as its marker cluster. */
    fun setMarkers(collection: app.maps.MarkerCollection) {
        map.addCluster(collection.toCluster())
    }
}
