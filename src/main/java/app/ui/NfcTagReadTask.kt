package app.ui

import a.CoroutineLauncher
import android.nfc.Tag
import app.card.sync.NfcTagSetupCoroutine
import kotlinx.coroutines.Dispatchers
import ru.cyvezo.transport.fragment.CardNfcFragmentViewModel

/**
 * Runs the tag setup for [tag] with the view model's card service on the IO
 * dispatcher; failures are ignored.
 */
class NfcTagReadTask(private val model: CardNfcFragmentViewModel, private val tag: Tag) {

    suspend fun readTag() {
        try {
            val cardService = model.cityExport.cardWorker
            // Tag setup runs on the IO dispatcher, off the caller's thread; any exception it
            // throws is swallowed here and nothing is reported.
            CoroutineLauncher.withContext(Dispatchers.IO, NfcTagSetupCoroutine(tag, cardService))
        } catch (e: Exception) {
        }
    }
}
