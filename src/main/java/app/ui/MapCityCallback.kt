package app.ui

import app.state.MapState
import ru.cyvezo.transport.api.models.map.MapListItem

/**
 * Callbacks of the city map screen; [kind] 0: the map became ready, 1: a tag was picked in the
 * list (the map is shown again), 2: a city was picked in the city sheet.
 */
class MapCityCallback(private val fragment: CityMapFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> fragment.mapStore1 = value as MapState?
            1 -> if (fragment.listView.visibility == android.view.View.VISIBLE) fragment.toggleListView()
            else -> (value as? MapListItem)?.let { fragment.mapViewModel.selectCity(it) }
        }
    }
}
