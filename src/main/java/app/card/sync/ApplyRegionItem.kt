package app.card.sync

import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapListItem

// Function: applyRegionItem
// Summary: Thin wrapper that delegates to MapRepositoryImpl.loadMapItem and returns its value.

suspend fun applyRegionItem(mapRepository: MapRepositoryImpl, value1: Int, item: MapListItem): MapItem? {
    // Passes loadMapItem's result through unchanged, including null.
    return mapRepository.loadMapItem(value1, item)
}
