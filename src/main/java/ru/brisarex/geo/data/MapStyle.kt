package ru.brisarex.geo.data

/**
 * A map style: one of the SDK's named styles, or a custom one given by a link to a style document
 * or by the style JSON itself. The map page is told styleName.
 */
interface MapStyle {
    val name: String
    val styleLink: String?
    val styleData: String?

    val styleName: String
        get() = styleLink ?: name

    object Main : Preset("main")
    object Light : Preset("light")
    object Dark : Preset("dark")
    object Simple : Preset("simple")
    object Mapsme : Preset("mapsme")

    abstract class Preset(override val name: String) : MapStyle {
        override val styleLink: String? get() = null
        override val styleData: String? get() = null
        override fun toString(): String = name
    }
}
