/*
 * Applies map-screen LiveData updates to CityMapFragment, and type picks the branch. Type 0 takes
 * a MapItem and fills the adapter with its tags, features and groups plus the user location. On
 * the first load it also builds the filter drawer. It then turns each tag into a MarkerEntity2 and
 * launches MarkersUpdateCoroutine on the fragment's lifecycleScope. Type 1 stores the user
 * Location, and type 2 shows or hides the city selector by name. Any other type selects a map by
 * city id and reloads the maps.
 */
package app.ui

import android.location.Location
import android.util.AttributeSet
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
import app.analytics2.Base64Util
import app.analytics2.Logger2
import app.core.AppHelper
import app.logging.ErrorLogger
import app.maps.Coordinates
import app.maps.ImageSource
import app.maps.MarkerEntity2
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.map.MapItem

class MapFragmentObserver(val fragment: CityMapFragment, val type: Int) :
    Observer<Any?> {
    override fun onChanged(it: Any?) {
        when (type) {
            0 -> {
                val itemData = it as MapItem
                (fragment.activity as NewMainActivity).refreshCards()
                // mapBounds is reset only on the first load; later updates keep it.
                if (fragment.isFirstLoad) {
                    fragment.mapBounds = null
                }
                fragment.adapter.setData(
                    itemData.tags,
                    itemData.features,
                    itemData.groups,
                    fragment.userLocation
                )
                // The block ends by setting isFirstLoad to false, so the chips are built once
                // unless isFirstLoad is set true again. Later MapItem updates only refresh the
                // adapter and the markers.
                if (fragment.isFirstLoad) {
                    // The menu item and the drawer start hidden and locked closed. They are opened
                    // only if the loop below adds at least one chip.
                    fragment.filterMenuItem?.isVisible = false
                    fragment.filterVisible = false
                    fragment.drawerLayout?.let { binding ->
                        binding.isEnabled = false
                        binding.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    }
                    val groups = itemData.groups
                    val features = itemData.features
                    fragment.filterPointsList.removeAllViews()
                    val checkedFeatures = fragment.mapViewModel.features.value ?: emptyList()
                    // These are the ids of features already chosen in mapViewModel, and every
                    // chip's listener gets this same list.
                    val checkedFeatureIds = java.util.ArrayList<Int>()
                    for (checkedFeature in checkedFeatures) {
                        checkedFeatureIds.add(checkedFeature.id)
                    }
                    fragment.filterVisible = false
                    fragment.drawerLayout?.let { binding ->
                        binding.isEnabled = false
                        binding.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    }
                    var groupIndex = 0
                    for (mapGroup in groups) {
                        // groupPosition serves only to advance groupIndex at the end of each pass.
                        val groupPosition = groupIndex + 1
                        val header = TextView(fragment.activity)
                        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.resources.getDimension(R.dimen.gr_2))
                        header.setTextColor(
                            ContextCompat.getColor(
                                AppHelper.getAppContext(),
                                R.color.c_10
                            )
                        )
                        header.setTypeface(ResourcesCompat.getFont(AppHelper.getAppContext(), R.font.m_0))
                        header.text = mapGroup.name
                        // Only headers after the first get top padding: groupIndex 0 gives 0, and
                        // groupIndex 2 gives 15 dp.
                        val paddingTop =
                            if (groupIndex > 0) AppUtils.dpToPx(15) else 0
                        header.setPadding(0, paddingTop, 0, AppUtils.dpToPx(15))
                        fragment.filterPointsList.addView(header)

                        val chipGroup = ChipGroup(fragment.activity, null as AttributeSet?)
                        chipGroup.setChipSpacingVertical(AppUtils.dpToPx(10))
                        // A feature gets a chip only if it belongs to this group and its filter
                        // flag is set. One such chip anywhere makes filterVisible true. A group
                        // without any still adds an empty ChipGroup under its header.
                        for (feature in features) {
                            if (feature.group == mapGroup.id && feature.filter) {
                                val chip =
                                    fragment.layoutInflater.inflate(R.layout.control_chip_map_filter, null as ViewGroup?, false) as Chip
                                chip.text = feature.name
                                chip.setOnCheckedChangeListener(
                                    FeatureCheckChangeListener(fragment, feature, checkedFeatureIds, 1)
                                )
                                chipGroup.addView(chip)
                                fragment.filterVisible = true
                            }
                        }
                        fragment.filterPointsList.addView(chipGroup)
                        groupIndex = groupPosition
                    }
                    Logger2.log(AppUtils.logger, "SHOWMAPFILTER", fragment.filterVisible.toString())
                    Logger2.log(AppUtils.logger, "FILTER_SHOW", "2")
                    // With at least one chip, the menu item shows and the drawer is enabled and
                    // unlocked. With none, it stays hidden and locked closed.
                    fragment.filterMenuItem?.isVisible = fragment.filterVisible
                    fragment.drawerLayout?.let { binding ->
                        binding.isEnabled = fragment.filterVisible
                        binding.setDrawerLockMode(if (!fragment.filterVisible) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
                    }
                    fragment.isFirstLoad = false
                }
                val tags = itemData.tags
                val mapped = java.util.ArrayList<MarkerEntity2>(tags.size)
                for (tag in tags) {
                    mapped.add(
                        MarkerEntity2(
                            ErrorLogger.hashToHex("SHA-256", Base64Util.toBytes(tag.name + tag.lat + tag.lng), "SC", "digest(...)"),
                            Coordinates(tag.lat, tag.lng),
                            ImageSource()
                        )
                    )
                }
                // markers and cityList are replaced before the coroutine starts, and
                // MarkersUpdateCoroutine gets the same mapped list.
                fragment.markers = mapped
                fragment.cityList = itemData.tags
                fragment.lifecycleScope.launch {
                    MarkersUpdateCoroutine(fragment, mapped).run()
                }
                if (fragment.listMode) {
                    (fragment.activity as NewMainActivity).refreshHome()
                }
            }

            // A null value is accepted and clears userLocation; the next MapItem update passes the
            // stored value to setData.
            1 -> fragment.userLocation = it as Location?
            2 -> {
                val cityName = it as String
                // An empty name only hides the frame and leaves the earlier text in cityName.
                if (cityName.length > 0) {
                    fragment.cityName.text = cityName
                    fragment.citySelectorFrame.visibility = View.VISIBLE
                } else {
                    fragment.citySelectorFrame.visibility = View.GONE
                }
            }

            else -> {
                val cityId = it as Int?
                if (cityId != null) {
                    fragment.regionViewModel.selectMap(cityId)
                    fragment.regionViewModel.loadMaps()
                    (fragment.requireActivity() as NewMainActivity).cityChanged = true
                }
            }
        }
    }
}
