package app.ui

/** The city map screen (the Hilt fragment built on InjectableFragment5, injected as MapFragment). */
typealias MapFragment = CityMapFragment
