package app.card.sync

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.banner.Banner

/** Reads the cached banners of one language/map/region, for withContext. */
class LoadBannersRequest(
    private val repository: BannerRepository,
    private val language: String,
    private val map: Int,
    private val region: Int
) : suspend (CoroutineScope) -> List<Banner> {
    override suspend fun invoke(scope: CoroutineScope): List<Banner> =
        BannersLoader(repository, language, map, region).load()
}
