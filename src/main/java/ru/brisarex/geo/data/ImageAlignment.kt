/*
 * Image anchor positions, each carrying a string key and an x and y offset. Only Center accepts
 * offsets from the caller; every other position fixes both at zero, so Center(5, -3) yields the
 * key "center" with offsets 5 and -3.
 */
package ru.brisarex.geo.data

sealed class ImageAlignment(val value: String, val _offsetX: Int = 0, val _offsetY: Int = 0) {
    data class Center(val offsetX: Int = 0, val offsetY: Int = 0) : ImageAlignment("center", offsetX, offsetY)
    object TopLeft : ImageAlignment("topLeft", 0, 0)
    object TopRight : ImageAlignment("topRight", 0, 0)
    object BottomLeft : ImageAlignment("bottomLeft", 0, 0)
    object BottomRight : ImageAlignment("bottomRight", 0, 0)
    object Right : ImageAlignment("right", 0, 0)
    object Left : ImageAlignment("left", 0, 0)
    object Top : ImageAlignment("top", 0, 0)
    object Bottom : ImageAlignment("bottom", 0, 0)
}
