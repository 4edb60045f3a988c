package app.maps

import ru.brisarex.geo.data.Cluster
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MarkerEntity
import ru.brisarex.geo.data.MarkerImage
import ru.brisarex.geo.data.PresetSrc

/** The app's map markers, shown as one cluster with the id [CLUSTER_ID]. */
class MarkerCollection(val markers: List<MarkerEntity2>) {

    /** The SDK cluster of these markers, each drawn with the pin preset. */
    fun toCluster(): Cluster = Cluster(
        CLUSTER_ID,
        markers.map {
            MarkerEntity(it.markerId, MapLocation(it.coordinates.latitude, it.coordinates.longitude), PresetSrc(MarkerImage.Pin))
        },
        CLUSTER_RADIUS
    )

    companion object {
        /** The id the map screen removes before it adds new markers. */
        const val CLUSTER_ID = "123456"
        const val CLUSTER_RADIUS = 50
    }
}
