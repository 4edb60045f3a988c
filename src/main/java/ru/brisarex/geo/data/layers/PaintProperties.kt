package ru.brisarex.geo.data.layers

/** Paint settings of a layer. */
sealed interface PaintProperties
