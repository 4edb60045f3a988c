package app.options

/**
 * Options of the map SDK start. baseUrl is the address of the map page (the tile service);
 * null leaves the map without a server, and its web view shows a blank page.
 */
data class MapsInitOptions(
    val baseUrl: String? = null,
)
