package ru.brisarex.geo.mapssdk.map.event

class ZoomStart(userInitiated: Boolean, zoom: Double, scale: Double) : Zoom(userInitiated, zoom, scale)
