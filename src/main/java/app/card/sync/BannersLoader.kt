/*
 * Reads a page of cached banners for a query and maps each database row to a Banner, decoding its
 * picture from Base64 and rendering its update time with the shared date pattern.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.banner.Banner
import app.analytics2.Base64Util
import app.analytics2.DateFormats
import java.text.SimpleDateFormat
import java.util.Date

class BannersLoader(
    private val repository: BannerRepository,
    private val query: String,
    private val offset: Int,
    private val limit: Int
) {
    suspend fun load(): List<Banner> {
        val banners = repository.bannerDao.getAllBanners(query, offset, limit)
        // Rows that repeat an id are dropped after the first, so the result may hold fewer than
        // limit banners.
        return banners
            .distinctBy { it.id }
            .map { db ->
                Banner(
                    db.id, db.title, db.subtitle,
                    Base64Util.decode(db.picture),
                    db.url,
                    SimpleDateFormat(DateFormats.pattern()).format(Date(db.updated)),
                    db.map
                )
            }
    }
}
