package app.ui

/** The region and city list screen, as RequireActivityProvider2 names its fragment. */
typealias CityListFragment = CitySelectionFragment
