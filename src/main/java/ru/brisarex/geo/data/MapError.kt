package ru.brisarex.geo.data

/** Base of the errors the map SDK reports to the error listener. */
abstract class MapError
