package app.card.sync

import android.nfc.Tag
import android.nfc.tech.IsoDep
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import workers.CardWorker

/**
 * Opens a session for the tag on the reader: a Mifare Classic card (read by its UID) or a
 * CIPURSE card over IsoDep. Other tags fail with ApiException(-23), as unsupported Mifare tags do.
 */
class NfcTagProbeCoroutine(
    private val tag: Tag,
    private val worker: CardWorker
) : suspend (CoroutineScope) -> SyncCallbacks {
    override suspend fun invoke(scope: CoroutineScope): SyncCallbacks {
        if (MifareUtils.checkMifareCard(tag)) {
            return MifareCardRepository(worker, ReadCardUidCoroutine()())
        }
        if (tag.techList.contains(IsoDep::class.java.name) && worker.cipurseWorker.connect(tag)) {
            return MapOperations(worker)
        }
        throw ApiException(-23)
    }
}
