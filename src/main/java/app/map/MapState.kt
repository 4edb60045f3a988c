package app.map

typealias MapState = app.state.MapState
