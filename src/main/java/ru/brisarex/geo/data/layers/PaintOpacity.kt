/*
 * Opacity is taken either from a named source field, "opacity" by default, or a fixed float.
 */
package ru.brisarex.geo.data.layers

sealed class PaintOpacity {
    data class SourceOpacity(val opacityField: String = DEFAULT_OPACITY_FIELD) : PaintOpacity()
    data class CustomOpacity(val opacity: Float = 1f) : PaintOpacity()

    companion object {
        private const val DEFAULT_OPACITY_FIELD = "opacity"
    }
}
