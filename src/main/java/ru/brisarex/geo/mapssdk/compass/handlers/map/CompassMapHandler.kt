package ru.brisarex.geo.mapssdk.compass.handlers.map

import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent

/** Reacts to map events in one compass mode. */
internal abstract class CompassMapHandler {
    abstract fun handleEvent(event: MapViewEvent, delegate: CompassViewDelegate?, mapDelegate: MapViewDelegate?)
}
