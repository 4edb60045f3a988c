package workers

import app.account.flow.CardHelper
import app.card.sync.MifareUtils
import app.card.sync.VirtualCardRepository
import repository.CipurseHelper
import repository.CipurseWorker
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker

/**
 * The card worker: the card calls of the backend together with the card-side helpers (MIFARE
 * sectors, CIPURSE) and the virtual card store.
 */
class CardWorker(
    val cardHelper: CardHelper,
    val mifareUtils: MifareUtils,
    val cipurseHelper: CipurseHelper,
    val cipurseWorker: CipurseWorker,
    val virtualCipurseCardWorker: VirtualCipurseCardWorker
) {
    /** A virtual card session over the card calls, the CIPURSE worker and the card store. */
    fun createCardSession(): VirtualCardRepository =
        VirtualCardRepository(cardHelper, cipurseWorker, virtualCipurseCardWorker)

    /** The card calls (list, status, restore) of a virtual card session. */
    fun fieldSource(): VirtualCardRepository = createCardSession()
}
