package app.core

import app.sdk.MapsInit
import ru.brisarex.geo.mapssdk.IUrlResolver

/** The map view's addresses, as set by MapsInit.start; a blank page when no server is set. */
class MapViewOptions : IUrlResolver {
    override fun getTilesBaseUrl(): String = MapsInit.tilesBaseUrl ?: BLANK_PAGE

    override fun getApiBaseUrl(): String = MapsInit.apiBaseUrl ?: ""

    private companion object {
        const val BLANK_PAGE = "about:blank"
    }
}
