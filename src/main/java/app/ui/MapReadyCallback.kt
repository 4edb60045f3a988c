/*
 * Finishes setting up a city map once Google Maps hands over the GoogleMap. It stores the map on
 * CityMapFragment2 and enables My Location only when both location permissions are granted, moving
 * or hiding its built-in buttons. It then wires a ClusterManager with MapTagClusterRenderer and
 * MapClusterListener handlers. When the map is disabled or Play Services are missing it shows the
 * list view, and finally it launches MapReadyStartJob. All results go into fragment fields that
 * later steps and listeners read back.
 */
package app.ui

import map.cluster.MapTagClusterItem
import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.maps.android.clustering.ClusterManager
import app.compat.ActivityLauncher
import kotlinx.coroutines.launch
import map.cluster.MapTagClusterRenderer
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.BaseActivity

class MapReadyCallback(
    val mapFragment: CityMapFragment2
) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored first because every later step reads the map back through this fragment field.
        mapFragment.googleMap = googleMap

        // Настраиваем My Location
        val permissionCheck = ActivityLauncher.checkSelfPermission(
            App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION
        )
        val log = AppUtils.logger

        // Both fine and coarse location must be granted. Otherwise the My Location layer stays off
        // and its buttons are left alone.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED &&
            ActivityLauncher.checkSelfPermission(
                App.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mapFragment.googleMap!!.isMyLocationEnabled = true

            // Stays false unless both views are repositioned without an exception, and that
            // decides below whether the buttons are hidden.
            var buttonsMoved = false
            try {
                Logger2.log(log, "MAP", "start move button")
                // requireView throws rather than returning null, so this check only skips when the
                // inner map fragment is null. A missing view lands in the catch instead.
                if (mapFragment.mapFragment?.requireView() != null) {
                    Logger2.log(log, "MAP", "view not null")
                    mapFragment.myLocationButtonView = mapFragment.mapFragment!!.requireView()
                        .findViewWithTag<View>("GoogleMapMyLocationButton")
                    var params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // -1 is RelativeLayout.TRUE. These rules anchor the button to the bottom right
                    // and end of its parent, with 10 dp margins.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, -1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
                    params.bottomMargin = AppUtils.dpToPx(10)
                    params.rightMargin = AppUtils.dpToPx(10)
                    params.marginEnd = AppUtils.dpToPx(10)
                    mapFragment.myLocationButtonView.setLayoutParams(params)

                    mapFragment.myCompassView = mapFragment.mapFragment!!.requireView()
                        .findViewWithTag<View>("GoogleMapCompass")
                    // The 50 by 50 size is in raw pixels, unlike the dp margins. The compass is
                    // aligned to both side edges of the location button and placed above it.
                    params = RelativeLayout.LayoutParams(50, 50)
                    params.addRule(RelativeLayout.ALIGN_RIGHT, mapFragment.myLocationButtonView.id)
                    params.addRule(RelativeLayout.ALIGN_LEFT, mapFragment.myLocationButtonView.id)
                    params.addRule(RelativeLayout.ABOVE, mapFragment.myLocationButtonView.id)
                    params.bottomMargin = AppUtils.dpToPx(10)
                    mapFragment.myCompassView.setLayoutParams(params)
                    buttonsMoved = true
                }
            } catch (e: Exception) {
                // Any failure, such as a view not found by its tag, is only logged, and
                // buttonsMoved stays false.
                Logger2.log(log, "MAP", "move button exception")
            }
            // Если кнопки не удалось переместить, скрываем их
            if (!buttonsMoved) {
                // The buttons are disabled rather than left in their default positions.
                mapFragment.googleMap!!.getUiSettings().isMyLocationButtonEnabled = false
                mapFragment.googleMap!!.getUiSettings().isCompassEnabled = false
            }
        }

        // Кластеризация
        mapFragment.clusterManager = ClusterManager<MapTagClusterItem>(
            App.getAppContext(),
            mapFragment.googleMap
        )
        mapFragment.cityListener = MapTagClusterRenderer(
            App.getAppContext(),
            mapFragment.googleMap!!,
            mapFragment.clusterManager!!
        )
        // The renderer is also kept on the fragment as cityListener.
        mapFragment.clusterManager!!.renderer = mapFragment.cityListener

        // Слушатели
        mapFragment.googleMap!!.setOnMarkerClickListener(mapFragment.clusterManager)
        // Marker clicks go to the cluster manager. Camera changes, cluster item clicks, cluster
        // clicks and map clicks each get their own MapClusterListener bound to the same fragment.
        mapFragment.googleMap!!.setOnCameraChangeListener(MapClusterListener(mapFragment))
        mapFragment.clusterManager!!.setOnClusterItemClickListener(
            MapClusterListener(
                mapFragment
            )
        )
        mapFragment.clusterManager!!.setOnClusterClickListener(MapClusterListener(mapFragment))
        mapFragment.googleMap!!.setOnMapClickListener(MapClusterListener(mapFragment))

        // Проверка на показ списка вместо карты
        if (!App.isMapEnabled ||
            !(mapFragment.requireActivity() as BaseActivity).isPlayServicesAvailable
        ) {
            Logger2.log(log, "MAP_FRAGMENT", "SHOW LIST START")
            // The visibility check stops the user location from being re-applied to the adapter
            // when the list is already showing.
            if (mapFragment.listView.getVisibility() != View.VISIBLE) {
                mapFragment.adapter.applyLocation(mapFragment.userLocation)
                mapFragment.listView.setVisibility(View.VISIBLE)
                mapFragment.listTopHolder.setVisibility(View.VISIBLE)
            }
        }

        // Запускаем корутину
        a.CoroutineLauncher.launch(mapFragment.lifecycleScope, null, null, MapReadyStartJob(mapFragment, null), 3)
    }
}
