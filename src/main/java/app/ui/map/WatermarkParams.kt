package app.ui.map

/** Where the map logo goes in its FrameLayout: gravity and margins in px. */
data class WatermarkParams(
    val gravity: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
)
