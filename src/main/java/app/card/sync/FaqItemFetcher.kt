/*
 * Fetches the FAQ entry for a list item by its id.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.faq.FaqListItem

suspend fun faqItemFetcher(repo: FaqRepository, item: FaqListItem) =
    repo.fetchFaq(item.id)
