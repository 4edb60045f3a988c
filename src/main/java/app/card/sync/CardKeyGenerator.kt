package app.card.sync

import app.analytics2.FeatureFlags
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import javax.crypto.KeyGenerator

internal class CardKeyGenerator(
    private val cardService: CardService,
    private val listName: String
) {
    suspend operator fun invoke(scope: CoroutineScope): HashMap<Int, String> {
        val sectors = FeatureFlags.getCardSector().map { it.sector }
        // Each sector's decrypt runs concurrently with its own key, and null results are dropped.
        val results = sectors.map { sector ->
            scope.async(
                block = CardKeyDecrypt(
                    cardService,
                    // A fresh AES-256 key for every sector.
                    KeyGenerator.getInstance("AES", "SC")
                        .let { gen -> gen.init(256); gen.generateKey() }
                        .encoded,
                    sector,
                    listName
                )
            )
        }.awaitAll().filterNotNull()
        // If no sector yields a result, this throws ApiException(7) instead of returning an empty
        // map.
        return HashMap<Int, String>().also { map ->
            sectors.forEach { sector ->
                results.forEach { (s, mifare) ->
                    if (s == sector) map[sector] = mifare
                }
            }
        }.takeIf { it.isNotEmpty() } ?: throw ApiException(7)
    }
}
