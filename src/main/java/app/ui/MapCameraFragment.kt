package app.ui

/** The map screen whose compass is sized to its location button. */
typealias MapCameraFragment = CityMapFragment2
