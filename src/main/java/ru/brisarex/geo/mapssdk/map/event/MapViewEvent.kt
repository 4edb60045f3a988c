package ru.brisarex.geo.mapssdk.map.event

/** An event from the map page. */
abstract class MapViewEvent {
    abstract val userInitiated: Boolean
}
