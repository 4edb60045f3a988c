/*
 * Draws each single item with the icon preset in its MapTagClusterItem, leaving everything else to
 * DefaultClusterRenderer.
 */
package map.cluster

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

public class MapTagClusterRenderer(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<MapTagClusterItem>
) :
    DefaultClusterRenderer<MapTagClusterItem>(context, map, clusterManager) {
        override fun onBeforeClusterItemRendered(item: MapTagClusterItem, markerOptions: MarkerOptions) {
            item as MapTagClusterItem
            // Only the icon is taken from the item's preset options; the base renderer then runs
            // on the same MarkerOptions.
            markerOptions.icon(item.markerOptions.icon)
            super.onBeforeClusterItemRendered(item, markerOptions)
        }
    }
