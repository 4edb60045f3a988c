package ru.brisarex.geo.mapssdk

/** Addresses the map page uses: its own page and the map API. */
interface IUrlResolver {
    /** The page the web view loads. */
    fun getTilesBaseUrl(): String

    /** Base URL of the map API, handed to the page when the map is created. */
    fun getApiBaseUrl(): String
}
