package ru.brisarex.geo.mapssdk

/** The current global map configuration (see mapGlobalConfig). */
fun getMapGlobalConfig(): MapViewConfig = mapGlobalConfig
