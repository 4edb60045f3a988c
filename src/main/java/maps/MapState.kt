package maps

typealias MapState = app.state.MapState
