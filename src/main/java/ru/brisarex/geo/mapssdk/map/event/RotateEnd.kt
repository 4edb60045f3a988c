package ru.brisarex.geo.mapssdk.map.event

class RotateEnd(userInitiated: Boolean, bearing: Double) : Rotate(userInitiated, bearing)
