package ru.brisarex.geo.mapssdk.map.event

class RotateStart(userInitiated: Boolean, bearing: Double) : Rotate(userInitiated, bearing)
