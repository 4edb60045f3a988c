package app.card.sync

import android.nfc.Tag
import app.analytics2.MifareHelper
import kotlinx.coroutines.CoroutineScope
import workers.CardWorker

/**
 * Takes a newly read tag as the reader's card: checks that it is a MIFARE Classic card and, if so,
 * opens the reader on it. Returns whether the tag was accepted.
 */
class NfcTagSetupCoroutine(private val tag: Tag, private val cardWorker: CardWorker) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val accepted = cardWorker.mifareUtils.checkMifareCard(tag)
        if (accepted) MifareHelper.initReader()
        return accepted
    }
}
