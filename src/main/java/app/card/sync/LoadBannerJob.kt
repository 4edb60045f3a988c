/*
 * Loads the full banner for one list item by its id, yielding null when the repository fails.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.banner.Banner
import ru.cyvezo.transport.api.models.banner.BannerListItem

internal class LoadBannerJob(
    private val repository: BannerRepository,
    private val item: BannerListItem
) {
    suspend fun run(): Banner? {
        return repository.loadBanner(item.id)
    }
}
