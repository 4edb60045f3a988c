/*
 * Fetches one banner by id through the data source and rebuilds it as a Banner, returning null on
 * any failure.
 */
package app.card.sync

import app.account.flow.BannersDataSource
import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.api.models.banner.Banner
import ru.cyvezo.transport.cache.banner.BannerDao

class BannerRepository(
    val bannersHelper: BannersDataSource,
    val bannerDao: BannerDao
) {
    suspend fun loadBanner(id: Int): Banner? {
        try {
            Logger2.log(AppUtils, "BANNER_GET", "$id")
            val response = bannersHelper.loadBanner(id)
            // Only statuses 0 and 7 are accepted; any other status, a missing banner or a thrown
            // exception falls through to null.
            if (response.status == 0 || response.status == 7) {
                val data = response.data
                if (data != null && data.banner != null) {
                    val banner = data.banner
                    if (banner != null) {
                        // A null map value on the response becomes 0.
                        return Banner(id, banner.title, banner.subtitle, banner.picture, banner.url, banner.updated, banner.map ?: 0)
                    }
                }
            }
        } catch (_: Exception) {}
        return null
    }
}
