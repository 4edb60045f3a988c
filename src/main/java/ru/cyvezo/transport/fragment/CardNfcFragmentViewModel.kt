package ru.cyvezo.transport.fragment

import app.analytics2.MifareHelper
import app.card.sync.SyncCallbacks
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.ui.Cash
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.SectorOperationInfo

class CardNfcFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val initialStep = 1

    private val pendingCode = -2

    /** The step [loading] takes when a read fails with a known card error. */
    val errorStep: Int get() = pendingCode


    var scanning: Boolean = false

    /** True while a pending card operation is written, false for a plain balance read. */
    var isOperationMode: Boolean = false


    /** Error events of the read (CardActionEvent), or a card state the screen animates. */
    val nfcState = MutableLiveData<Any?>()


    /** Payment methods loaded after a read (only when card purchase type 1 is on). */
    val cards = MutableLiveData<List<Any>>(emptyList())


    /** The reading step: [initialStep] while a card is read, [errorStep] on a card error, 0 when idle. */
    val loading = MutableLiveData<Int>()


    /** The check result of every sector read from the card, by sector. */
    val error = MutableLiveData<HashMap<Int, CardCheckResult>?>()


    /** Whether the last card operation succeeded; [message] is set before it. */
    val success = MutableLiveData<Boolean?>()


    /** The per-sector operation status built after a read, by sector. */
    val sectorOperations = MutableLiveData<HashMap<Int, SectorOperationInfo>?>()


    val message = MutableLiveData<String>()


    /** The ApiException code of a failed read. */
    val errorCode = MutableLiveData<Int>()


    /** The card session opened on the tag that was read. */
    val card = MutableLiveData<SyncCallbacks?>()


    val balance = MutableLiveData<Cash?>()

    /**
     * Starts false, and cardNumber starts empty, until a card is handled.
     */
    val enabled = MutableLiveData<Boolean>(false)


    val cardNumber = MutableLiveData<String>("")

    // The screen's view of the state above.
    val isEnabled: LiveData<Boolean> get() = enabled
    val isSuccessful: LiveData<Boolean?> get() = success
    val isLoading: LiveData<Boolean> = loading.map { it == initialStep }
    val isError: LiveData<Boolean> = loading.map { it == errorStep }


    /**
     * Same as attach: enable NFC dispatch at creation. If there is no current activity, the
     * exception is swallowed and the view model still constructs.
     */
    init {
        try {
            MifareHelper.enableNfcForegroundDispatch(App.currentActivity!!)
        } catch (e: Exception) {
        }
    }
}
