/*
 * Builds a city screen that shows either a Google Map or a list of map tags, with a bottom-sheet
 * city picker. onCreateView inflates the layout, locks the drawer closed, wires click listeners
 * and view-model observers, and sets up the recycler adapter. It also shows the list at once when
 * maps are disabled or Play Services is missing. onViewCreated then requests the map
 * asynchronously from the child map fragment. toggleListView reads the Menu stored by
 * onCreateOptionsMenu, and moveCameraTo reads the lateinit googleMap, so each must run only after
 * those fields are assigned.
 */
package app.ui

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.navigation.NavigationView
import com.google.maps.android.clustering.ClusterManager
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.api.models.map.MapTag
import ru.cyvezo.transport.fragment.MapFragmentViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import app.cardlist.MapTagAdapter
import app.analytics2.Logger2
import app.analytics2.AppUtils
import map.cluster.MapTagClusterItem
import map.cluster.MapTagClusterRenderer
import ru.cyvezo.transport.R

class CityMapFragment2 : HiltFragment() {
    /**
     * Created per fragment by viewModels(), whereas regionViewModel comes from
     * activityViewModels() and is shared with the host activity and its other fragments.
     */
    val mapViewModel: MapFragmentViewModel by viewModels ()
    val regionViewModel: RegionMapViewModel by activityViewModels ()
    var items: ArrayList<MapTagClusterItem> = ArrayList()
    val mapPoints: ArrayList<Any> = ArrayList()

    lateinit var adapter: MapTagAdapter

    lateinit var clusterManager: ClusterManager<MapTagClusterItem>
    lateinit var cityListener: MapTagClusterRenderer
    lateinit var googleMap: GoogleMap

    var visibleBounds: LatLngBounds? = null
    var markerIcon: BitmapDescriptor? = null
    /** The cluster item whose marker is shown as selected; its normal icon is kept in markerIcon. */
    var selectedItem: MapTagClusterItem? = null
    private lateinit var clusterItem: MapTagClusterItem
    var mapFragment: SupportMapFragment? = null

    var userLocation: Location? = null
    private var citySheet: CityPickerDialog? = null
    val defaultZoom = 17f
    var firstLaunch = true

    lateinit var mFragmentManager: FragmentManager
    lateinit var citySelectArrow: ImageView

    private lateinit var overlayState: app.state.MapState
    /**
     * Assigned in onCreateOptionsMenu; calling toggleListView before the menu exists throws,
     * because the lateinit field is still unassigned.
     */
    private lateinit var menu: Menu

    /**
     * Exposed to Java callers as a plain public field instead of a getter and setter pair.
     */
    @JvmField
    var drawerLayout: DrawerLayout? = null
    lateinit var headerLayout: LinearLayout
    lateinit var cityHolder: View
    lateinit var cityName: TextView
    lateinit var listView: FrameLayout
    lateinit var listTopHolder: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var emptyView: View

    /**
     * In the code shown it is applied only when the options menu is built, so a change shows up
     * after the menu is created again.
     */
    var showSearch = false
    var searchItem: MenuItem? = null
    lateinit var root: ViewGroup
    /** The map's own location button and compass, moved into place once the map is ready. */
    lateinit var myLocationButtonView: View
    lateinit var myCompassView: View
    /**
     * Created once per fragment instance and handed to getMapAsync in onViewCreated.
     */
    private val mapReadyCallback = MapReadyCallback(this@CityMapFragment2)

    fun moveCameraTo(lat: Double, lon: Double, zoom: Float, tag: MapTag?) {
        // Runs in lifecycleScope on the main dispatcher, so the animation is cancelled along with
        // the fragment's lifecycle.
        lifecycleScope.launch {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoom))
        }
    }

    /**
     * Always dismisses a visible picker first, so two sheets never stack, and opens a new one only
     * when more than one city is loaded; with zero or one city a visible sheet is still closed and
     * nothing replaces it.
     */
    fun showCitySheet() {
        val sheet = citySheet
        if (sheet != null && sheet.isVisible) {
            citySheet?.dismiss()
        }
        if ((mapViewModel.cities.value ?: emptyList()).size > 1) {
            val cities = mapViewModel.cities.value ?: emptyList()
            // When cityId has no value yet, -1 is passed as the selection.
            val selected = mapViewModel.cityId.value ?: -1
            // The sheet receives the map root's current pixel height.
            val dialog = CityPickerDialog(cities, selected, root.height)
            citySheet = dialog
            dialog.cityCallback = MapSelectionCallback(this, 0)
            // mFragmentManager is this fragment's childFragmentManager, so the picker is a child
            // of this fragment.
            dialog.show(mFragmentManager, "CityBottomSheetDialogFragment")
        }
    }

    /**
     * Hides the list only when Play Services is available; otherwise it reports the error and the
     * list stays on screen. Opening the list hands the adapter the current userLocation first,
     * which may be null. The two menu items are always set opposite each other, so only the switch
     * to the other mode is offered.
     */
    fun toggleListView() {
        val showListItem = menu.findItem(R.id.list_show)
        val showMapItem = menu.findItem(R.id.map_show)
        if (listView.visibility == View.VISIBLE) {
            if ((requireActivity() as BaseActivity).isPlayServicesAvailable) {
                showListItem.isVisible = true
                showMapItem.isVisible = false
                listView.visibility = View.GONE
                listTopHolder.visibility = View.GONE
            } else {
                (requireActivity() as BaseActivity).showPlayServicesError()
            }
        } else {
            adapter.applyLocation(userLocation)
            showListItem.isVisible = false
            showMapItem.isVisible = true
            listView.visibility = View.VISIBLE
            listTopHolder.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
        inflater.inflate(R.menu.city_map_menu, menu)
        val showListItem = menu.findItem(R.id.list_show)
        val showMapItem = menu.findItem(R.id.map_show)
        searchItem = menu.findItem(R.id.filter)
        // The listeners sit on the items' action views; when an item has no action view, the
        // null-safe call skips it.
        showListItem.actionView?.setOnClickListener(MapDrawerClickListener(this, 4))
        showMapItem.actionView?.setOnClickListener(MapDrawerClickListener(this, 0))
        searchItem?.actionView?.setOnClickListener(MapDrawerClickListener(this, 1))
        // Mirrors the start state set in onCreateView: with maps enabled and Play Services
        // present, the map shows and only list_show is offered; otherwise the list shows and only
        // map_show is offered.
        showMapItem.isVisible =
            !(App.mapEnabled && (requireActivity() as BaseActivity).isPlayServicesAvailable)
        showListItem.isVisible =
            App.mapEnabled && (requireActivity() as BaseActivity).isPlayServicesAvailable
        Logger2.log(AppUtils.logger, "FILTER_SHOW", "0")
        searchItem?.isVisible = showSearch
        // Repeats the drawer lock from onCreateView each time the menu is built.
        if (drawerLayout != null) {
            drawerLayout?.isEnabled = false
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_city_map, container, false)
        // If any step in this block throws, the remaining steps are skipped and the view is still
        // returned. Lateinit fields after the failing step stay unassigned and throw when read.
        try {
            drawerLayout = view.findViewById(R.id.drawer_layout)
            val logger = AppUtils.logger
            Logger2.log(logger, "Filter", "Drawer = ${drawerLayout != null}")
            if (drawerLayout != null) {
                drawerLayout?.isEnabled = false
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            root = view.findViewById(R.id.map_root)
            val navigationView: NavigationView = view.findViewById(R.id.navigation_view)
            headerLayout = navigationView.getHeaderView(0).findViewById(R.id.nav_header_layout)
            mFragmentManager = childFragmentManager
            cityHolder = view.findViewById(R.id.city_holder)
            cityName = view.findViewById(R.id.city_name)
            citySelectArrow = view.findViewById(R.id.city_selector)
            cityName.setOnClickListener(MapDrawerClickListener(this, 2))
            citySelectArrow.setOnClickListener(MapDrawerClickListener(this, 3))
            // Observers tied to viewLifecycleOwner are removed when the view is destroyed, so a
            // recreated view does not get duplicate observers.
            mapViewModel.cityTitle.observe(viewLifecycleOwner, MapStateObserver(this, 0))
            mapViewModel.cityId.observe(viewLifecycleOwner, MapStateObserver(this, 1))
            mapViewModel.cities.observe(viewLifecycleOwner, MapStateObserver(this, 2))
            listView = view.findViewById(R.id.list_view)
            listTopHolder = view.findViewById(R.id.list_top_holder)
            recyclerView = view.findViewById(R.id.service_points_recycler)
            val newAdapter = MapTagAdapter(requireActivity())
            adapter = newAdapter
            newAdapter.selectionListener = MapSelectionCallback(this, 1)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
            mapViewModel.mapData.observe(viewLifecycleOwner, MapStateObserver(this, 3))
            mapViewModel.userLocation.observe(viewLifecycleOwner, MapStateObserver(this, 4))
            // A global layout listener is called after every layout pass of the root, not only the
            // first.
            root.viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener(this, 0))
            // without a usable map the list is shown from the start
            if (!App.mapEnabled || !(requireActivity() as BaseActivity).isPlayServicesAvailable) {
                Logger2.log(logger, "MAP_FRAGMENT", "SHOW LIST START")
                if (listView.visibility != View.VISIBLE) {
                    adapter.applyLocation(userLocation)
                    listView.visibility = View.VISIBLE
                    listTopHolder.visibility = View.VISIBLE
                }
            }
            // Required for onCreateOptionsMenu to be called; because it is last in the try block,
            // an earlier exception leaves the fragment without a menu.
            setHasOptionsMenu(true)
        } catch (e: Exception) {
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no SupportMapFragment sits under R.id.map, mapFragment stays null, getMapAsync is
        // never called and the ready callback never runs.
        val fragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment = fragment
        fragment?.getMapAsync(mapReadyCallback)
    }

    /** The service point sheet shown last; dismissed before a new one opens. */
    var servicePointSheet: ServicePointBottomSheetDialogFragment? = null
}
