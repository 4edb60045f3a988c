package app.maps

/** Stored id of the chosen map style; DEFAULT is the main style. */
enum class MapStyleId(val style: MapsStyle) {
    DEFAULT(MapsStyle.MainStyle),
    LIGHT(MapsStyle.LightStyle),
    DARK(MapsStyle.DarkStyle),
    SIMPLE(MapsStyle.SimpleStyle),
    MAPSME(MapsStyle.MapsmeStyle),
}
