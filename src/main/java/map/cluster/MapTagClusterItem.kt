/*
 * Wraps a MapTag as a clustering item placed at the tag's coordinates, with preset marker options
 * using a default pin of hue 20; title and snippet are empty and no z-index is given.
 */
package map.cluster

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem
import ru.cyvezo.transport.api.models.map.MapTag

public class MapTagClusterItem(mapTag: MapTag) :
    ClusterItem {
        public val lat: Double = mapTag.lat
        public val lng: Double = mapTag.lng
        /**
         * Built once per item; the renderer copies only this icon onto each marker it draws.
         */
        public val markerOptions: MarkerOptions =
            MarkerOptions().position(LatLng(lat, lng)).icon(BitmapDescriptorFactory.defaultMarker(20f))
        public val mapTag: MapTag = mapTag
        override fun getPosition(): LatLng = LatLng(lat, lng)
        override fun getTitle(): String = ""
        override fun getSnippet(): String = ""
        override fun getZIndex(): Float? = null
    }
