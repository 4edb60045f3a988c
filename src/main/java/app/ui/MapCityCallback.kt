package app.ui

/**
 * Callbacks of the city map screen, in the (Any?) -> Unit form the views and adapters take; each
 * hands on to the screen's MapEventHandler of the same kind: 0 the map became ready, 1 a tag was
 * picked in the list, 2 a city was picked in the city sheet.
 */
class MapCityCallback(private val fragment: CityMapFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        MapEventHandler(fragment, kind)(value)
    }
}
