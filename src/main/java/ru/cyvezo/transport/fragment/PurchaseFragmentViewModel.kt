/*
 * Plain LiveData holder for a purchase screen's progress, result, error text, price and purchased
 * flag; the two flags start false and the rest are unset.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class PurchaseFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val isProcessing = MutableLiveData(false)
    @JvmField val purchaseResult = MutableLiveData<Any?>()
    @JvmField val errorText = MutableLiveData<Any?>()
    @JvmField val price = MutableLiveData<Any?>()
    @JvmField val isPurchased = MutableLiveData(false)
}
