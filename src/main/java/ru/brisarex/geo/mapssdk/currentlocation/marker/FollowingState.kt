package ru.brisarex.geo.mapssdk.currentlocation.marker

internal enum class FollowingState {
    ContinueFollow,
    FollowBearing,
    NoFollowBearing,
}
