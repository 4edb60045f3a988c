package app.card.sync

import kotlinx.coroutines.CoroutineScope

/** Syncs the cached banners of one language/map/region with the server, for withContext. */
class PrepareBannersRequest(
    private val repository: BannerRepository,
    private val language: String,
    private val map: Int,
    private val region: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SyncBannersJob(repository, language, map, region).run(scope)
    }
}
