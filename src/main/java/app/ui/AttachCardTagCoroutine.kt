package app.ui

import android.nfc.Tag
import app.card.sync.NfcTagSetupCoroutine
import a.CoroutineLauncher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import ru.cyvezo.transport.fragment.AttachCardFragmentViewModel

class AttachCardTagCoroutine(
    val viewModel: AttachCardFragmentViewModel,
    val tag: Tag
) {
    suspend fun attach(){
        // Tag setup runs on the IO dispatcher. Cancellation propagates to the caller; any other
        // exception is swallowed, so the caller gets no failure signal.
        try{
            val deviceIdProvider = viewModel.cityExport.cardWorker
            CoroutineLauncher.withContext(Dispatchers.IO, NfcTagSetupCoroutine(
                tag,
                deviceIdProvider
        ))
        }catch (e : CancellationException){
            throw e
        }catch (e : Exception){}
    }
}
