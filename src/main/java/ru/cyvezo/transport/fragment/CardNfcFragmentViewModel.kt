package ru.cyvezo.transport.fragment

import app.analytics2.MifareHelper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry

class CardNfcFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val initialStep = 1

    private val pendingCode = -2


    var scanning: Boolean = false


    val nfcState = MutableLiveData<Any>()


    val cards = MutableLiveData<List<Any>>(emptyList())


    val loading = MutableLiveData<Boolean>()


    val error = MutableLiveData<Boolean>()


    val success = MutableLiveData<Any>()


    val message = MutableLiveData<String>()


    val balance = MutableLiveData<Int>()


    /**
     * Starts false, and cardNumber starts empty, until a card is handled.
     */
    val enabled = MutableLiveData<Boolean>(false)


    val cardNumber = MutableLiveData<String>("")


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
