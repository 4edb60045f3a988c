package ru.brisarex.geo.data

/** Built-in marker images of the SDK. */
enum class MarkerImage {
    Photo,
    Pin,
    Target,
    Star,
    Person,
    Warning,
    Info,
}
