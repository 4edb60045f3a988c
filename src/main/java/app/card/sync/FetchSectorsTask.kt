package app.card.sync

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.card.CardOptions

/** Reads the given sectors of a Mifare card and loads their options, by sector number. */
class FetchSectorsTask(
    private val sectors: List<Int>,
    private val repo: MifareCardRepository
) : suspend (CoroutineScope) -> HashMap<Int, CardOptions> {
    override suspend fun invoke(scope: CoroutineScope): HashMap<Int, CardOptions> = repo.loadOptions(sectors)
}
