/*
 * Contract for one compass controls state: it applies itself given optional compass and map view
 * delegates, the Vector3 event bus and two optional Vector3 callbacks.
 */
package ru.brisarex.geo.mapssdk.compass.mode.state

import ru.brisarex.geo.data.Vector3
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.eventbus.EventBus
import ru.brisarex.geo.mapssdk.map.MapViewDelegate

interface CompassControlsState {
    fun applyState(
        viewDelegate: CompassViewDelegate?,
        mapViewDelegate: MapViewDelegate?,
        eventBus: EventBus<Vector3>,
        subscribeOnEventBus: ((Vector3) -> Unit)? = null,
        onSensorEvent: ((Vector3) -> Unit)? = null
    )
}
