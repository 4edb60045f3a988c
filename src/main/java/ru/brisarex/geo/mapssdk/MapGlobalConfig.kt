/*
 * Process-wide mutable map configuration, initially the shared MapViewConfig.DEFAULT instance.
 */
package ru.brisarex.geo.mapssdk

var mapGlobalConfig: MapViewConfig = MapViewConfig.DEFAULT
