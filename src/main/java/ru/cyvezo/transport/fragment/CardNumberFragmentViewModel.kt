/*
 * Checks a typed card number and publishes the check result, masks and flags as LiveData.
 * validateNumber sets isValid and isBusy from feature flags. submitCard runs CardSectorLoader's
 * load on viewModelScope with the region, number and optional vehicle. init runs validateNumber
 * once with an empty string, so both flags start from the configured mask list.
 */
package ru.cyvezo.transport.fragment

import app.analytics2.AppUtils
import helpers.CardMask
import app.analytics2.FeatureFlags
import app.ui.CardSectorLoader
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.card.CardCheckResult

class CardNumberFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {


    val numberText = MutableLiveData<HashMap<Int, CardCheckResult>>()


    val addResult = MutableLiveData<Any?>()


    val cardsLive = MutableLiveData<List<Any>>(emptyList())


    val isValid = MutableLiveData<Boolean>(false)


    val cardMasks = MutableLiveData<HashMap<Int, String>>(HashMap())


    val isBusy = MutableLiveData<Boolean>(false)


    val status = MutableLiveData<Any>()


    val hint = MutableLiveData<Boolean>(false)

    /** Set when the number screen was reached from an NFC read; back then returns to attaching. */
    val isNfcLaunch = MutableLiveData<Boolean>(false)

    fun submitCard(regionId: Int, number: String, vehicleId: Int?) {
        viewModelScope.launch { with(CardSectorLoader(this@CardNumberFragmentViewModel, regionId, number, vehicleId)) { load() } }
    }

    fun validateNumber(value: String) {
        // A non-empty value counts when its length with all whitespace removed is one of
        // FeatureFlags.getCardNumber(), or when isCardNumberValid accepts it. For example, "1234
        // 5678" is checked as length 8.
        if (value.isNotEmpty() && (FeatureFlags.getCardNumber().contains("\\s+".toPattern().matcher(value).replaceAll("").length) || isCardNumberValid(value))) {
            isValid.setValue(false)
            isBusy.setValue(true)
        } else {
            // Otherwise isValid only tells whether any card masks are configured. A null features
            // object, or any other exception, gives an empty list and so false.
            val masks = try {
                FeatureFlags.features!!.cardMask ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            isValid.setValue(masks.isNotEmpty())
            isBusy.setValue(false)
        }
    }

    companion object {
        /**
         * Needs mode 3 support, a length of 16 to 19 characters and a matching CardMask pattern.
         * The first pattern that matches decides, through AppUtils.isValidNumber.
         */
        fun isCardNumberValid(cardNumber: String): Boolean {
            if (FeatureFlags.isCardMode3Supported() && cardNumber.length in 16..19) {
                for (mask in CardMask.masks) {
                    if (mask.pattern.matcher(cardNumber).matches()) {
                        return AppUtils.isValidNumber(cardNumber)
                    }
                }
            }
            return false
        }
    }

    init {
        validateNumber("")
    }
}
