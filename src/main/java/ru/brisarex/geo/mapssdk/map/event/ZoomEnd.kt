package ru.brisarex.geo.mapssdk.map.event

class ZoomEnd(userInitiated: Boolean, zoom: Double, scale: Double) : Zoom(userInitiated, zoom, scale)
