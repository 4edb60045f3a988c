package ru.brisarex.geo.mapssdk

/** A view that hosts the map web view and owns its dependencies. */
interface IMapView {
    fun depsContainer(): DepsContainer
}
