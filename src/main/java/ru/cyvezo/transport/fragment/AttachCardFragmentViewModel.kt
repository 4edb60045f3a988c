/*
 * Keeps the card-attach screen's state in LiveData fields and, on creation, turns on NFC
 * foreground dispatch for the current activity so that tags reach the app while the screen is
 * open.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics2.MifareHelper
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry

class AttachCardFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    private val initialStep = 1

    private val pendingCode = -2


    var busy: Boolean = false


    val cardState = MutableLiveData<Any>()


    val cards = MutableLiveData<List<Any>>(emptyList())


    val loading = MutableLiveData<Boolean>()


    val error = MutableLiveData<Boolean>()


    val success = MutableLiveData<Any>()


    val message = MutableLiveData<String>()


    val balance = MutableLiveData<Int>()


    init {
        try {
            // If the current activity is null, the !! throws; that error and any dispatch failure
            // are swallowed, so the view model is still built.
            MifareHelper.enableNfcForegroundDispatch(App.currentActivity!!)
        } catch (e: Exception) {
        }
    }
}
