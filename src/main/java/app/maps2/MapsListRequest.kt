package app.maps2

/** The maps list data source takes the request role under this name. */
typealias MapsListRequest = MapsListSource
