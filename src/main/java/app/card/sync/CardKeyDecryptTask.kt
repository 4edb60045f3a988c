package app.card.sync

import kotlinx.coroutines.CoroutineScope

/** One sector's card-key decrypt, run as an async step of [CardKeyGenerator]. */
internal class CardKeyDecrypt(
    private val cardContext: CardContext,
    private val timestamp: ByteArray,
    private val uid: Int,
    private val cardNumber: String,
) : suspend (CoroutineScope) -> Pair<Int, String>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<Int, String>? =
        cardKeyDecrypt(cardContext, timestamp, uid, cardNumber)
}
