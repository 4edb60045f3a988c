package app.card.sync

/**
 * Lambda: clears the owner's sectorData and then calls
 * [CardManager.loadSectors] with the same arguments.
 */
internal class FaqCacheReload(private val owner: CardManager, private val faqId: Int, private val groupId: Int, private val languageId: Int, private val pageSize: Int, private val pageOffset: Int) {
    suspend fun invoke(): Any? {
        // sectorData is emptied before loadSectors runs, so the reload starts without the previous
        // sectors.
        owner.sectorData.clear()
        return CardManager.loadSectors(owner, faqId, groupId, languageId, pageSize, pageOffset)
    }
}
