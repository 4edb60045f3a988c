package app.card.sync

import ru.cyvezo.transport.api.models.faq.Faq
import ru.cyvezo.transport.api.models.faq.FaqListItem

/** One FAQ question fetched for the sync, as an async step of [FaqSyncJob]. */
class FaqItemFetcher(private val repo: FaqRepository, private val item: FaqListItem) {
    suspend operator fun invoke(): Faq? = faqItemFetcher(repo, item)
}
