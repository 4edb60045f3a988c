package app.card.sync

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.virtualcard.CardProfile

/** The async block that fetches one card profile; null when the fetch failed. */
class FetchProfileTask(
    private val repository: VirtualCardRepository,
    private val profileId: Int
) : suspend (CoroutineScope) -> CardProfile? {
    override suspend fun invoke(scope: CoroutineScope): CardProfile? = repository.fetchCardProfile(profileId)
}
