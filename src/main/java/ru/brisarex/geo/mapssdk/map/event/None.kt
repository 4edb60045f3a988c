/*
 * Event carrying no data beyond userInitiated, which defaults to false.
 */
package ru.brisarex.geo.mapssdk.map.event

class None(override val userInitiated: Boolean = false) : MapViewEvent()
