package app.maps2

/** The map data source takes the request role under this name. */
typealias MapRequest = MapSource
