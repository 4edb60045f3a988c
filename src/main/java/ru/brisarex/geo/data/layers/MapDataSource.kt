package ru.brisarex.geo.data.layers

/** A data source on the map, referenced by layers through id. */
sealed class MapDataSource {
    abstract val id: String
}
