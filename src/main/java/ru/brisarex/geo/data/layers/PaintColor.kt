package ru.brisarex.geo.data.layers

/**
 * Abstract color provider for paint properties
 */
sealed class PaintColor {

    /**
     * Color taken from a property of the source object
     */
    data class SourceColor(val colorField: String = DEFAULT_COLOR_FIELD) : PaintColor()

    /**
     * Directly set color.
     */
    data class CustomColor(val color: String = "") : PaintColor()

    companion object {
        /**
         * Property name read for color when SourceColor is built without arguments.
         */
        private const val DEFAULT_COLOR_FIELD = "hexcolor"
    }
}
