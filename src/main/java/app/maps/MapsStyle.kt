package app.maps

/** The map styles the app offers. */
enum class MapsStyle {
    MainStyle,
    LightStyle,
    DarkStyle,
    SimpleStyle,
    MapsmeStyle,
}
