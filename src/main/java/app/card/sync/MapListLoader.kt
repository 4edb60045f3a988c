/*
 * Reads cached maps for a site and filter and keeps the first entry for each id. Each entry
 * becomes a list item whose update time is formatted with the app's date pattern.
 */
package app.card.sync

import app.analytics2.DateFormats
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import ru.cyvezo.transport.api.models.map.MapListItem

class MapListLoader(
    private val cache: CacheHolder,
    private val siteId: Int,
    private val filter: String,
) {
    suspend fun load(): List<MapListItem> = cache.mapDao
        .getAllMaps(siteId, filter)
        .distinctBy { it.id }
        .map {
            val format = SimpleDateFormat(DateFormats.datePattern())
            val updated = try {
                format.format(Date(it.updated))
            } catch (e: ParseException) {
                ""
            }
            MapListItem(it.id, it.name, updated)
        }
}
