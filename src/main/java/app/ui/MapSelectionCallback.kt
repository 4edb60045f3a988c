package app.ui

import ru.cyvezo.transport.api.models.map.MapListItem

/**
 * Selection callbacks of [CityMapFragment2]; [kind] 0: a city was picked in the city sheet,
 * 1: a tag was picked in the list (the map is shown again).
 */
class MapSelectionCallback(private val fragment: CityMapFragment2, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> (value as? MapListItem)?.let { fragment.mapViewModel.selectCity(it) }
            else -> if (fragment.listView.visibility == android.view.View.VISIBLE) fragment.toggleListView()
        }
    }
}
