/*
 * Drives a city transit screen that switches between a map and a tag list, with a city picker
 * sheet and a side drawer that stays locked closed. onCreateView inflates the layout, caches views
 * in fields, wires clicks and view-model observers through helper classes that receive this
 * fragment, and opens the list when there is no network. onViewCreated then gives the map view a
 * callback, and onCreateOptionsMenu stores the menu that toggleListView reads, so toggleListView
 * must not run before the menu exists. The alias properties expose the same fields under a second
 * set of names.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.cardlist.MapTagAdapter
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import app.state.MapState
import ru.pelraro.maps.sdk.views.MapView
import ru.pelraro.maps.sdk.views.MyLocationButton
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.MapFragmentViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel

class CityMapFragment : InjectableFragment5() {

    /**
     * Scoped to this fragment, while regionViewModel is shared with the hosting activity and so
     * outlives a recreated fragment within that activity.
     */
    val mapViewModel: MapFragmentViewModel by viewModels()
    val regionViewModel: RegionMapViewModel by activityViewModels()
    /**
     * Assigned in onCreateOptionsMenu; toggleListView reads it, so calling that earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var menu: Menu
    lateinit var root: ViewGroup
    /**
     * Nullable and set in onCreateView; citySelectorFrame unwraps it with !!, as filterPointsList
     * does with headerLayout1.
     */
    var cityContainer1: View? = null
    lateinit var cityName: TextView
    lateinit var citySelectArrow: ImageView
    /** Read as a field by the Java click listeners. */
    @JvmField
    var drawerLayout: DrawerLayout? = null
    var headerLayout1: LinearLayout? = null
    /**
     * Set in onCreateView to true when no network is available, and exposed as listMode.
     */
    var passList1 = false
    /**
     * Typed Any and starting as an empty list; exposed as markers.
     */
    var mapItems1: Any = emptyList<Any?>()
    var cityList1: List<Any?> = emptyList()
    var isFirstLoad1 = true
    /** Read as a field by the Java click listeners and jobs. */
    @JvmField
    var cityPickListener: MapState? = null
    var mapLoader1: MapLoader? = null
    var location1: Location? = null
    var mapKitView1: MapView? = null
    var showFilter1 = false
    /**
     * Kept so showCityPicker can dismiss a still-visible picker before opening another.
     */
    var cityDialog1: CityPickerDialog? = null
    var mapBounds1: LatLngBounds? = null
    lateinit var mFragmentManager: FragmentManager
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: MapTagAdapter
    lateinit var listView: FrameLayout
    lateinit var listTopHolder: View
    var filterMenuItem1: MenuItem? = null

    // The names the map screen's helper classes use for the fields above.
    var isFirstLoad: Boolean get() = isFirstLoad1; set(value) { isFirstLoad1 = value }
    var mapBounds: LatLngBounds? get() = mapBounds1; set(value) { mapBounds1 = value }
    var userLocation: Location? get() = location1; set(value) { location1 = value }
    var filterMenuItem: MenuItem? get() = filterMenuItem1; set(value) { filterMenuItem1 = value }
    var filterVisible: Boolean get() = showFilter1; set(value) { showFilter1 = value }
    var drawerLayout1: DrawerLayout? get() = drawerLayout; set(value) { drawerLayout = value }
    var listMode: Boolean get() = passList1; set(value) { passList1 = value }
    var cityList: List<Any?> get() = cityList1; set(value) { cityList1 = value }
    var markers: Any get() = mapItems1; set(value) { mapItems1 = value }
    var mapStore1: MapState? get() = cityPickListener; set(value) { cityPickListener = value }
    /**
     * These throw NullPointerException if read before onCreateView assigns cityContainer1 or
     * headerLayout1.
     */
    val citySelectorFrame: View get() = cityContainer1!!
    val filterPointsList: LinearLayout get() = headerLayout1!!

    /**
     * @brief Обрабатывает создание пунктов меню и настройку действий
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Stored so toggleListView can look up the map and list items later.
        this.menu = menu
        inflater.inflate(R.menu.city_route_menu, menu)
        
        val mapItem = menu.findItem(R.id.action_city_map)
        val listItem = menu.findItem(R.id.action_city_list)
        
        filterMenuItem1 = menu.findItem(R.id.action_filter)
        // All menu and view clicks go through CityMapClickListener, told apart only by the integer
        // passed with this fragment.
        filterMenuItem1?.actionView?.setOnClickListener(CityMapClickListener(this, 2))
        
        listItem.actionView?.setOnClickListener(CityMapClickListener(this, 1))
        mapItem.actionView?.setOnClickListener(CityMapClickListener(this, 0))
        
        // The list item starts hidden and the map item shows only when maps are enabled and the
        // network is up; toggleListView later swaps the two.
        listItem.setVisible(false)
        mapItem.setVisible(App.mapEnabled && AppUtils.isNetworkAvailable())
        Logger2.log(AppUtils, "FILTER_SHOW", "0")
        // showFilter1 defaults to false, so the filter stays hidden unless filterVisible was set
        // before this runs.
        filterMenuItem1?.setVisible(showFilter1)
        // Repeats the lock from onCreateView, keeping the drawer closed and unswipeable once the
        // menu exists.
        drawerLayout1?.setEnabled(false)
        drawerLayout1?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * @brief Создает и настраивает представление фрагмента
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Starting offline means list mode; the same network check further down opens the list
        // view.
        passList1 = !AppUtils.isNetworkAvailable()
        val fragmentView = inflater.inflate(R.layout.fragment_city_map, container, false)
        
        // Map & Overlays
        root = fragmentView.findViewById(R.id.fragment_city_rootview)
        val locationButton: MyLocationButton = fragmentView.findViewById(R.id.map_button_compass)
        // The child fragment manager ties the city picker sheet to this fragment rather than to
        // the activity.
        mFragmentManager = childFragmentManager
        
        // Drawer & Navigation
        drawerLayout1 = fragmentView.findViewById(R.id.main_drawer)
        drawerLayout1?.setEnabled(false)
        drawerLayout1?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        fragmentView.findViewById<NavigationView>(R.id.main_nav_view).apply {
            // Reads the first header view of the navigation drawer; if the drawer has no header,
            // getHeaderView(0) returns null and this line throws.
            headerLayout1 = getHeaderView(0).findViewById(R.id.header_card_options)
        }
        
        // City Selection
        cityContainer1 = fragmentView.findViewById(R.id.header_city_container)
        cityName = fragmentView.findViewById(R.id.header_city_textview)
        citySelectArrow = fragmentView.findViewById(R.id.header_city_chevron)
        cityName.setOnClickListener(CityMapClickListener(this, 3))
        citySelectArrow.setOnClickListener(CityMapClickListener(this, 4))
        
        // Actions & Detail
        locationButton.setOnClickListener(CityMapClickListener(this, 5))
        mapKitView1 = fragmentView.findViewById(R.id.map_view)
        
        // View Model Observations
        mapViewModel.mapData.observe(viewLifecycleOwner, MapFragmentObserver(this, 0))
        mapViewModel.cityTitle.observe(viewLifecycleOwner, MapFragmentObserver(this, 2))
        mapViewModel.cityId.observe(viewLifecycleOwner, MapFragmentObserver(this, 3))

        listView = fragmentView.findViewById(R.id.route_layout)
        listTopHolder = fragmentView.findViewById(R.id.route_connector)
        
        // Tag List Setup
        recyclerView = fragmentView.findViewById(R.id.city_route_list)
        adapter = MapTagAdapter(requireActivity())
        // Tag selections in the list are routed back to this fragment through MapCityCallback.
        adapter.selectionListener = MapCityCallback(this, 1)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        // Location Setup
        mapViewModel.userLocation.observe(viewLifecycleOwner, MapFragmentObserver(this, 1))
        
        // Network status check
        if (!AppUtils.isNetworkAvailable()) {
            Logger2.log(AppUtils, "MAP_FRAGMENT", "SHOW LIST START")
            // The check avoids reapplying the location when the list is already shown; location1
            // is whatever the fragment last stored, possibly null.
            if (listView.visibility != View.VISIBLE) {
                adapter.applyLocation(location1)
                listView.visibility = View.VISIBLE
                listTopHolder.visibility = View.VISIBLE
            }
        }
        // Without this, onCreateOptionsMenu is never called and menu stays uninitialized.
        setHasOptionsMenu(true)
        return fragmentView
    }

    /**
     * @brief Завершает инициализацию после создания представления
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as NewMainActivity).refreshCards()
        mapKitView1?.let { kitView ->
            val loader = MapCityCallback(this, 0)
            val map = kitView.j
            // Run the callback now if the map is ready, otherwise leave it pending on the view
            val handled = if (map != null) {
                loader.invoke(map)
                Unit
            } else {
                null
            }
            // handled is null only when j was null, so the callback is either invoked now or
            // stored in i, never both.
            if (handled == null) {
                kitView.i = loader
            }
        }
    }

    /**
     * @brief Показывает диалог выбора города
     */
    fun showCityPicker() {
        // Dismisses an existing picker first so two sheets are never stacked.
        cityDialog1?.takeIf { it.isVisible }?.dismiss()
        
        mapViewModel.cities.value?.let { features ->
            if (features.size > 1) {
                // Falls back to -1 when cityId has no value yet.
                val selectedId = mapViewModel.cityId.value ?: -1
                // Receives the current root height in pixels, which is 0 before the first layout.
                CityPickerDialog(features, selectedId, root.height).apply {
                    cityDialog1 = this
                    cityCallback = MapCityCallback(this@CityMapFragment, 2)
                    show(mFragmentManager, "CityBottomSheetDialogFragment")
                }
            }
        }
    }

    /**
     * @brief Переключает видимость списка меток
     */
    fun toggleListView() {
        val mapItem = menu.findItem(R.id.action_city_map)
        val listItem = menu.findItem(R.id.action_city_list)
        
        // The list view's own visibility is the toggle state; the menu items are switched to match
        // it.
        if (listView.visibility == View.VISIBLE) {
            // Переключаем обратно на карту
            if (AppUtils.isNetworkAvailable()) {
                mapItem.setVisible(true)
                listItem.setVisible(false)
                listView.visibility = View.GONE
                listTopHolder.visibility = View.GONE
            } else {
                (requireActivity() as BaseActivity).showSnackbar(Snackbar.LENGTH_LONG, getString(R.string.error_auth_no_network))
            }
        } else {
            // Переключаем на список
            adapter.applyLocation(location1)
            mapItem.setVisible(false)
            listItem.setVisible(true)
            listView.visibility = View.VISIBLE
            listTopHolder.visibility = View.VISIBLE
        }
    }

    /** The service point sheet shown last; dismissed before a new one opens. */
    var navigationState: ServicePointBottomSheetDialogFragment? = null
}
