package ru.brisarex.geo.mapssdk.currentlocation

enum class MyLocationBtnEvent {
    None,
    Initialized,
    ButtonClicked,
}
