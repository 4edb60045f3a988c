package app.card.sync

import app.analytics2.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardState

/** Options of every configured sector of the virtual card, loaded concurrently; sectors without options are left out. */
internal suspend fun CoroutineScope.loadCardOptions(
    repository: VirtualCardRepository,
    key: ByteArray,
    fileHash: ByteArray,
    fileData: ByteArray
): Map<Int, CardOptions> {
    val sectors = FeatureFlags.getCardSector().map { it.sector }
    val loaded = sectors.map { sector ->
        async { sector to repository.fetchCardOptions(key, fileHash, fileData, sector) }
    }.awaitAll()
    val result = HashMap<Int, CardOptions>()
    for ((sector, options) in loaded) if (options != null) result[sector] = options
    return result
}

/** States of every configured sector of the virtual card, loaded concurrently; sectors without a state are left out. */
internal suspend fun CoroutineScope.loadCardState(
    repository: VirtualCardRepository,
    key: ByteArray,
    fileHash: ByteArray,
    fileData: ByteArray
): Map<Int, CardState> {
    val sectors = FeatureFlags.getCardSector().map { it.sector }
    val loaded = sectors.map { sector ->
        async { repository.fetchCardState(key, fileHash, fileData, sector) }
    }.awaitAll().filterNotNull()
    val result = HashMap<Int, CardState>()
    for (sector in sectors) for (state in loaded) if (state.sector == sector) result[sector] = state
    return result
}
