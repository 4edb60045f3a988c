package app.card.sync

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.virtualcard.CardColor

/** The async block that fetches one card color; null when the fetch failed. */
class FetchColorTask(
    private val repository: VirtualCardRepository,
    private val colorId: Int
) : suspend (CoroutineScope) -> CardColor? {
    override suspend fun invoke(scope: CoroutineScope): CardColor? = repository.fetchCardColor(colorId)
}
