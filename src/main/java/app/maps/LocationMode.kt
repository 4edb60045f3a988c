package app.maps

/** The app's choice of how the map follows the user: Navigation, Free or Stable. */
enum class LocationMode {
    Navigation,
    Free,
    Stable,
}
