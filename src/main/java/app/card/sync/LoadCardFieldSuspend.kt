package app.card.sync

import ru.cyvezo.transport.api.models.card.CardFieldResponseData

// Function: loadCardFieldSuspend
// Summary: Loads a card field suspendingly from the card field source.

suspend fun loadCardFieldSuspend(worker: CardFieldSource, key: String): CardFieldResponseData? {
    // The result may be null; updateCardFields drops null responses.
    return worker.fetchCardField(key)
}
