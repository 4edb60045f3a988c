package app.card.sync

/**
 * Returns fetchCard's result for cardId unchanged, including null.
 */
class CardHelperCoroutine(private val helper: VirtualCardRepository, private val cardId: String) {
    suspend operator fun invoke(): VirtualCard? {
        return helper.fetchCard(this.cardId)
    }
}
