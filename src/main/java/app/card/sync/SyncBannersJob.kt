/*
 * Brings the banner cache for one section, group and version in line with the server list. It
 * passes the new list to the DAO to prune the cache, fetches details concurrently only for banners
 * not yet cached, and stores them. It then sets each banner's weight to its position in the server
 * list. The caller's scope runs the parallel fetches.
 */
package app.card.sync

import java.text.ParseException
import java.text.SimpleDateFormat
import app.analytics2.ByteCodec
import app.analytics2.DateFormats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.api.ApiException
import ru.cyvezo.transport.cache.banner.BannerItemDB

internal class SyncBannersJob(
    private val repository: BannerRepository,
    private val section: String,
    private val groupId: Int,
    private val version: Int
) {

    suspend fun run(scope: CoroutineScope) {
        val response = repository.bannersHelper.loadBannersList()

        // Any status other than 0 or 7 throws before the cache is touched.
        if (response.status != 0 && response.status != 7) {
            throw ApiException(response.status)
        }

        val banners = response.data?.bannersList ?: emptyList()
        // An empty or missing list clears the whole cached set for this section, group and
        // version.
        if (banners.isEmpty()) {
            repository.bannerDao.removeAllBanners(section, groupId, version)
            return
        } else {
            repository.bannerDao.removeAllNotActualBanners(banners, groupId, version, section)
        }

        var bannerIds = repository.bannerDao.getAllBannerIds(section, groupId, version)
        // Duplicate ids in the cache: clear it and read the ids again; failures here are ignored
        try {
            if (bannerIds.toSet().size != bannerIds.size) {
                repository.bannerDao.removeAllBanners(section, groupId, version)
                bannerIds = repository.bannerDao.getAllBannerIds(section, groupId, version)
            }
        } catch (_: Exception) {}

        val tasks = banners
            .filter { !bannerIds.contains(it.id) }
            .map { scope.async { LoadBannerJob(repository, it).run() } }

        // Failed fetches come back as null and are skipped, so those banners stay uncached until a
        // later run.
        val result = tasks.awaitAll()
        val itemList = result.filterNotNull().map { banner ->
            val date = SimpleDateFormat(DateFormats.getDatePattern()).let {
                try {
                    // An unparsable date is stored as -1.
                    it.parse(banner.updated).time
                } catch (_: ParseException) {
                    -1L
                }
            }

            val mapId = banner.map
            BannerItemDB(
                banner.id,
                banner.title,
                banner.subtitle,
                ByteCodec.toBase64(banner.picture),
                banner.url,
                section,
                date,
                mapId,
                version,
                99999
            )
        }

        repository.bannerDao.insertBanners(itemList)
        // Weights follow server order, so the third banner gets weight 2; this also covers banners
        // that were already cached.
        banners.forEachIndexed { index, bannerListItem ->
            repository.bannerDao.updateBannerWeight(bannerListItem.id, index)
        }
    }
}
