package ru.brisarex.geo.data

/** Where a marker image comes from: a preset, a drawable resource or a bitmap. */
sealed interface ImageSrcValue

/** One of the SDK's built-in marker images. */
class PresetSrc(val image: MarkerImage) : ImageSrcValue

/** A drawable resource of the app. */
class ResourceSrc(val resId: Int) : ImageSrcValue
