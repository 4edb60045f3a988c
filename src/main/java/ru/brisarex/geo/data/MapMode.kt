package ru.brisarex.geo.data

/** Camera mode requested from outside for the compass and my-location controls. */
enum class MapMode {
    Initial,
    Free,
    FollowLocation,
    FollowBearingAndLocation,
}
