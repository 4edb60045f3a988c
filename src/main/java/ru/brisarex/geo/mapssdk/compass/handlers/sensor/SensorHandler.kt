package ru.brisarex.geo.mapssdk.compass.handlers.sensor

import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate

/** Reacts to orientation sensor readings in one compass mode. */
internal abstract class SensorHandler {
    abstract fun handleEvent(event: Vector3, delegate: CompassViewDelegate?, mapDelegate: MapViewDelegate?)
}
