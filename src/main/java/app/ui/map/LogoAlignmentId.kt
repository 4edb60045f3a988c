package app.ui.map

/** Corner of the map where the map logos sit. */
enum class LogoAlignmentId {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
}
