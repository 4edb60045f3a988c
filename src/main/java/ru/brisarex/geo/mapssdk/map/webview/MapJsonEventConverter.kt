package ru.brisarex.geo.mapssdk.map.webview

import ru.brisarex.geo.data.ScreenLocation
import ru.brisarex.geo.mapssdk.map.event.AllResourcesLoaded
import ru.brisarex.geo.mapssdk.map.event.GetCoordinates
import ru.brisarex.geo.mapssdk.map.event.MapLoad
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.MapViewEventConverter
import ru.brisarex.geo.mapssdk.map.event.Move
import ru.brisarex.geo.mapssdk.map.event.MoveEnd
import ru.brisarex.geo.mapssdk.map.event.MoveStart
import ru.brisarex.geo.mapssdk.map.event.None
import ru.brisarex.geo.mapssdk.map.event.OnClusterClicked
import ru.brisarex.geo.mapssdk.map.event.OnMapClicked
import ru.brisarex.geo.mapssdk.map.event.OnMapLongClicked
import ru.brisarex.geo.mapssdk.map.event.OnMarkerClicked
import ru.brisarex.geo.mapssdk.map.event.Rotate
import ru.brisarex.geo.mapssdk.map.event.RotateEnd
import ru.brisarex.geo.mapssdk.map.event.RotateStart
import ru.brisarex.geo.mapssdk.map.event.StyleLoaded
import ru.brisarex.geo.mapssdk.map.event.Zoom
import ru.brisarex.geo.mapssdk.map.event.ZoomEnd
import ru.brisarex.geo.mapssdk.map.event.ZoomStart

/**
 * Turns a decoded page message into a map event. Camera events take the map centre, clicks take
 * the clicked point (coords) and its screen position (uiCoords); a missing message is None.
 */
internal class MapJsonEventConverter : MapViewEventConverter<JsonEvent> {
    override fun convert(event: JsonEvent?): MapViewEvent {
        event ?: return None()
        val user = event.userInitiated
        val center = event.center
        val point = event.coords
        return when (event.type) {
            TypeJson.None -> None(user)
            TypeJson.AllResourcesLoaded -> AllResourcesLoaded(user)
            TypeJson.StyleLoaded -> StyleLoaded(user)
            TypeJson.MapLoad -> MapLoad(user)
            TypeJson.Move -> Move(user, center.lat, center.lng, event.zoom, event.bounds)
            TypeJson.MoveStart -> MoveStart(user, center.lat, center.lng, event.zoom, event.bounds)
            TypeJson.MoveEnd -> MoveEnd(user, center.lat, center.lng, event.zoom, event.bounds)
            TypeJson.Rotate -> Rotate(user, event.bearing)
            TypeJson.RotateStart -> RotateStart(user, event.bearing)
            TypeJson.RotateEnd -> RotateEnd(user, event.bearing)
            TypeJson.Zoom -> Zoom(user, event.zoom, event.scale)
            TypeJson.ZoomStart -> ZoomStart(user, event.zoom, event.scale)
            TypeJson.ZoomEnd -> ZoomEnd(user, event.zoom, event.scale)
            TypeJson.OnMapClicked -> OnMapClicked(user, point.lat, point.lng, screen(event))
            TypeJson.OnMapLongClicked -> OnMapLongClicked(user, point.lat, point.lng, screen(event))
            TypeJson.OnMarkerClicked -> OnMarkerClicked(user, event.markerId, point.lat, point.lng)
            TypeJson.OnClusterClicked -> OnClusterClicked(user, point.lat, point.lng)
            TypeJson.GetCoordinates -> GetCoordinates(user, point.lat, point.lng, screen(event))
        }
    }

    private fun screen(event: JsonEvent): ScreenLocation =
        ScreenLocation(event.screenCoords.getOrElse(0) { 0.0 }, event.screenCoords.getOrElse(1) { 0.0 })
}
