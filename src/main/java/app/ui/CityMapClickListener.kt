package app.ui

/** Map/list toggles, drawer, city picker and location clicks of the city map screen. */
typealias CityMapClickListener = LocationMapClickListener
