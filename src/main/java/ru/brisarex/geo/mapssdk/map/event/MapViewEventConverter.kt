package ru.brisarex.geo.mapssdk.map.event

/** Turns a decoded message of the map page into a map event. */
interface MapViewEventConverter<T> {
    fun convert(event: T?): MapViewEvent
}
