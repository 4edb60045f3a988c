package app.ui

import app.state.MapState

/** Callback run once a map view's map is ready. */
typealias MapLoader = (MapState) -> Unit
