package workers

import app.account.flow.CardHelper
import app.analytics2.FeatureFlags
import app.card.sync.CardOptionsBuilder
import app.card.sync.CardStateMapLoader
import app.card.sync.MifareUtils
import app.card.sync.VirtualCardRepository
import repository.CipurseHelper
import repository.CipurseWorker
import kotlinx.coroutines.coroutineScope
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardState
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

    /** Every configured sector keyed to the one card number, as the per-sector loaders take it. */
    private fun sectorsOf(cardNumber: String): HashMap<Int, String> =
        HashMap<Int, String>().apply { for (pattern in FeatureFlags.getCardSector()) put(pattern.sector, cardNumber) }

    /** Options of every configured sector of a card known by number; sectors without options are left out. */
    suspend fun writeSectors(requestType: Int, keyVersion: Int?, cardNumber: String): HashMap<Int, CardOptions> =
        coroutineScope { CardOptionsBuilder(sectorsOf(cardNumber), this@CardWorker, requestType, keyVersion).build(this) }

    /** States of every configured sector of a card known by number; sectors without a state are left out. */
    suspend fun writeSectorValues(requestType: Int, keyVersion: Int?, cardNumber: String): HashMap<Int, CardState> =
        coroutineScope {
            val states = CardStateMapLoader(sectorsOf(cardNumber), this@CardWorker, requestType, keyVersion).load(this)
            HashMap<Int, CardState>().apply { for ((sector, state) in states) if (state != null) put(sector, state) }
        }
}
