package app.ui

/** A city row of the city pickers. */
typealias CityItem = ru.cyvezo.transport.api.models.map.MapListItem
