package ru.brisarex.geo.mapssdk.map.webview

/** The "type" of a message from the map page; unknown types read as None. */
enum class TypeJson {
    None,
    AllResourcesLoaded,
    StyleLoaded,
    MapLoad,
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
    GetCoordinates,
}
