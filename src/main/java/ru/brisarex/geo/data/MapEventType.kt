package ru.brisarex.geo.data

/** Kind of a MapCommonEvent. */
enum class MapEventType {
    None,
    Move,
    MoveStart,
    MoveEnd,
    Rotate,
    RotateStart,
    RotateEnd,
    Zoom,
    ZoomStart,
    ZoomEnd,
    OnMapClicked,
    OnMapLongClicked,
    OnMarkerClicked,
    OnClusterClicked,
}
