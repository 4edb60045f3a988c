/*
 * Reacts to the city map screen's LiveData, with the branch chosen by the constructor id: a city
 * name, a selected region id, the region list, a loaded map or, for any other id, the user's
 * location. The loaded-map branch refreshes the host NewMainActivity, starts a marker update when
 * Play Services are available and feeds the map's tags, features and groups into the fragment's
 * adapter. On the first map only, it also builds the filter chips in the header and enables search
 * and the drawer if any chip was made. firstLaunch, showSearch and userLocation are fragment
 * fields that this code both reads and writes.
 */
package app.ui

import android.location.Location
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.launch
import map.cluster.MapTagClusterItem
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.fragment.RegionMapViewModel

class MapStateObserver(
    private val fragment: CityMapFragment2,
    private val id: Int
) : Observer<Any?> {
    override fun onChanged(obj: Any?) {
        when (id) {
            0 -> {
                val str = obj as String
                // An empty name hides the whole city holder instead of showing blank text.
                if (str.length > 0) {
                    fragment.cityName.text = str
                    fragment.cityHolder.visibility = View.VISIBLE
                } else {
                    fragment.cityHolder.visibility = View.GONE
                }
            }
            1 -> {
                val num = obj as Int?
                if (num != null) {
                    val ivm = fragment.regionViewModel
                    // Selects the map, then refreshes the maps, and records on the activity that a
                    // region has been chosen.
                    ivm.selectMap(Integer.valueOf(num.toInt()))
                    val ivm2 = fragment.regionViewModel
                    RegionMapViewModel.refreshMaps(ivm2)
                    val mA = fragment.requireActivity() as NewMainActivity
                    mA.regionSelected = true
                }
            }
            2 -> {
                val regions = obj as List<*>
                // The city switch arrow shows only when there are at least two regions. With one
                // region or none it stays INVISIBLE, so the layout keeps its space.
                if (regions.size > 1) {
                    fragment.citySelectArrow.visibility = View.VISIBLE
                } else {
                    fragment.citySelectArrow.visibility = View.INVISIBLE
                }
            }
            3 -> {
                val map = obj as MapItem

                val mainActivity = fragment.activity as NewMainActivity
                mainActivity.refreshCards()
                // On the first map the stored visible bounds are cleared.
                if (fragment.firstLaunch) {
                    fragment.visibleBounds = null
                }
                val ba = fragment.requireActivity() as BaseActivity
                if (BaseActivity.isPlayServicesAvailable()) {
                    // Wraps each tag in a cluster item and passes the list to MapMarkersUpdater in
                    // a coroutine tied to the fragment's lifecycle, so the update is cancelled
                    // when that lifecycle ends.
                    val clusterTags = ArrayList<MapTagClusterItem>(
                        map.tags.size
                    )
                    for (tag in map.tags) {
                        clusterTags.add(MapTagClusterItem(tag))
                    }
                    fragment.lifecycleScope.launch {
                        MapMarkersUpdater(fragment, clusterTags).update()
                    }
                }
                // The adapter gets the latest location stored by the last branch, which may be
                // null.
                fragment.adapter.setData(
                    map.tags,
                    map.features,
                    map.groups,
                    fragment.userLocation
                )
                if (fragment.firstLaunch) {
                    AppUtils.log("FILTER_SHOW", "1")
                    // Hides search and locks the drawer closed while the chips are rebuilt, so
                    // both stay off if no chip is made.
                    val menuItem = fragment.searchItem
                    if (menuItem != null) {
                        menuItem.isVisible = false
                    }
                    fragment.showSearch = false
                    val drawerLayout = fragment.drawerLayout
                    if (drawerLayout != null) {
                        drawerLayout.isEnabled = false
                    }
                    val drawerLayout2 = fragment.drawerLayout
                    if (drawerLayout2 != null) {
                        drawerLayout2.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                        )
                    }
                    val groups = map.groups
                    val features = map.features
                    fragment.headerLayout.removeAllViews()
                    // Collects the ids of the features currently held in the map view model, or
                    // none if it holds null. This one list is passed to every chip listener made
                    // below.
                    val list = fragment.mapViewModel.features.value as List<MapFeature>?
                    val usedFeatures = if (list != null) {
                        list
                    } else {
                        emptyList<MapFeature>()
                    }
                    val arrayList = ArrayList<Int>()
                    for (feature in usedFeatures) {
                        arrayList.add(Integer.valueOf(feature.id))
                    }
                    fragment.showSearch = false
                    val chipGroup = fragment.drawerLayout
                    if (chipGroup != null) {
                        chipGroup.isEnabled = false
                    }
                    val drawerLayout3 = fragment.drawerLayout
                    if (drawerLayout3 != null) {
                        drawerLayout3.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                        )
                    }
                    // headCount counts the groups already added, so the first header gets no top
                    // padding and each later header gets 15dp. For groups A and B, A has top
                    // padding 0 and B has 15dp, and both have 15dp below.
                    var headCount = 0
                    for (group in groups) {
                        val index = headCount + 1
                        val featureHeader = TextView(fragment.getActivity())
                        featureHeader.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            fragment.getResources().getDimension(R.dimen.text_lead_subtitle)
                        )
                        featureHeader.setTextColor(
                            ContextCompat.getColor(App.appContext, R.color.gray_title)
                        )
                        featureHeader.setTypeface(
                            ResourcesCompat.getFont(App.appContext, R.font.proxima_nova_bold)
                        )
                        featureHeader.setText(group.name)
                        featureHeader.setPadding(
                            0,
                            if (headCount > 0) AppUtils.dpToPx(15) else 0,
                            0,
                            AppUtils.dpToPx(15)
                        )
                        fragment.headerLayout.addView(featureHeader)
                        val feaGroup = ChipGroup(fragment.getActivity(), null)
                        feaGroup.setChipSpacingVertical(AppUtils.dpToPx(10))
                        for (feature2 in features) {
                            // Only features in this group that are marked as filters get a chip,
                            // and each new chip sets showSearch to true.
                            if (feature2.group == group.id && feature2.filter) {
                                val chip = fragment.getLayoutInflater().inflate(
                                    R.layout.layout_map_chip_checkable,
                                    null as? ViewGroup,
                                    false
                                ) as Chip
                                chip.text = feature2.name
                                chip.setOnCheckedChangeListener(
                                    FeatureCheckChangeListener(
                                        fragment,
                                        feature2,
                                        arrayList,
                                        0
                                    )
                                )
                                feaGroup.addView(chip)
                                fragment.showSearch = true
                            }
                        }
                        // A group with no filter features still gets its header and an empty chip
                        // group.
                        fragment.headerLayout.addView(feaGroup)
                        headCount = index
                    }
                    AppUtils.log("SHOWMAPFILTER", fragment.showSearch.toString() + "")
                    AppUtils.log("FILTER_SHOW", "2")
                    val mI = fragment.searchItem
                    if (mI != null) {
                        // Search is shown and the drawer is enabled and unlocked only if at least
                        // one chip was made in any group.
                        mI.isVisible = fragment.showSearch
                    }
                    val dL = fragment.drawerLayout
                    if (dL != null) {
                        dL.isEnabled = fragment.showSearch
                    }
                    val dL2 = fragment.drawerLayout
                    if (dL2 != null) {
                        dL2.setDrawerLockMode(
                            if (fragment.showSearch) {
                                DrawerLayout.LOCK_MODE_UNLOCKED
                            } else {
                                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                            }
                        )
                    }
                    // Cleared so that later maps skip the header rebuild and keep the existing
                    // chips.
                    fragment.firstLaunch = false
                }
                val ma = fragment.getActivity() as NewMainActivity
                // Home is refreshed for every map, not just the first one.
                ma.refreshHome()
            }
            else -> {
                // Null is accepted and stored as no known location.
                fragment.userLocation = obj as Location?
            }
        }
    }
}
