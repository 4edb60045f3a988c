/*
 * Data-free event whose userInitiated flag defaults to false.
 */
package ru.brisarex.geo.mapssdk.map.event

class StyleLoaded(
    override val userInitiated: Boolean = false
) : MapViewEvent()
