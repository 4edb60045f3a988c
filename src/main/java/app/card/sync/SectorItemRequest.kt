package app.card.sync

import ru.cyvezo.transport.api.models.map.MapListItem

class SectorItemRequest(
    private val owner: MapRepositoryImpl,
    private val operation: Int,
    private val sectorNumber: Int,
    private val item: MapListItem
) {
    /**
     * Runs the repository's static loader with the values captured here.
     */
    suspend operator fun invoke() = MapRepositoryImpl.loadMapItemForZoom(owner, operation, sectorNumber, item)
}
