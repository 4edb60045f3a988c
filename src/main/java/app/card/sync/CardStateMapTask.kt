package app.card.sync

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.card.CardState

/** Runs [cardStateMapCoroutine] in the caller's scope: the Mifare card's sector states. */
class CardStateMapCoroutine(
    private val repo: MifareCardRepository
) : suspend (CoroutineScope) -> Map<Int, CardState> {
    override suspend fun invoke(scope: CoroutineScope): Map<Int, CardState> = cardStateMapCoroutine(repo, scope)
}
