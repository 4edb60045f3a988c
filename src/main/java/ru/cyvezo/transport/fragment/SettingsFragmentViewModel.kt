/*
 * Holds settings-screen state, mostly boolean flags that start false, and works out which card
 * buttons to enable from the region, the feature flags and the virtual cards held by
 * mVirtualCardWorker. Region changes and a full reset go to RegionSettingsLoader and
 * SettingsResetCoroutine as suspend calls, so callers must run them in a coroutine.
 */
package ru.cyvezo.transport.fragment

import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.RegionSettingsLoader
import app.ui.SettingsResetCoroutine
import kotlinx.coroutines.coroutineScope
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker

class SettingsFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry,
    @JvmField val mVirtualCardWorker: VirtualCipurseCardWorker
) : ViewModel() {

    @JvmField val settingsItems = MutableLiveData<Any?>()
    @JvmField val userName = MutableLiveData("")
    @JvmField val userPhone = MutableLiveData("")
    @JvmField val userEmail = MutableLiveData("")
    @JvmField val isPinEnabled = MutableLiveData(false)
    @JvmField val isFingerprintEnabled = MutableLiveData(false)
    @JvmField val isNfcEnabled = MutableLiveData(false)
    @JvmField val isSoundEnabled = MutableLiveData(false)
    @JvmField val isVibrationEnabled = MutableLiveData(false)
    @JvmField val canEditCard = MutableLiveData(false)
    @JvmField val isTransportEnabled = MutableLiveData(false)
    @JvmField val canRemoveCard = MutableLiveData(false)
    @JvmField val canAddCard = MutableLiveData(false)
    @JvmField val isNewsEnabled = MutableLiveData(false)
    @JvmField val isPushEnabled = MutableLiveData(false)
    @JvmField val isLocationEnabled = MutableLiveData(false)
    @JvmField val isDarkTheme = MutableLiveData(false)
    @JvmField val isBackupEnabled = MutableLiveData(false)
    @JvmField val isDebugEnabled = MutableLiveData(false)

    /**
     * Each of the three flags is false unless SecureSettings.refreshRegionId() returns true, and
     * that check runs once per flag. Add needs (canPurchaseCard or isFavoriteListEnabled) with
     * hasAnyCardMode, or canUseCardMode2 with any card; edit needs isFavoriteListEnabled,
     * hasAnyCardMode and either canPurchaseCard or canUseCardMode2 with virtual cards; remove
     * needs canPurchaseCard, canUseCardMode2, hasAnyCardMode and any card. hasCards counts for add
     * and remove but not for edit.
     */
    fun updateButtonStates(hasCards: Boolean) {
        val refreshResult = SecureSettings.refreshRegionId()
        var shouldAllowAdd = false
        if (refreshResult) {
            val canPurchase = FeatureFlags.canPurchaseCard()
            // && binds tighter than ||. With canPurchaseCard false, the favorite list and a card
            // mode on, canUseCardMode2 on, no virtual cards and hasCards true, add is true while
            // edit and remove are false.
            val cardModeEnabled = (canPurchase || FeatureFlags.isFavoriteListEnabled()) && FeatureFlags.hasAnyCardMode() ||
                FeatureFlags.canUseCardMode2() && (!mVirtualCardWorker.getUserCardsList().isEmpty() || hasCards)
            shouldAllowAdd = cardModeEnabled
        }
        canAddCard.setValue(shouldAllowAdd)

        val refreshResult2 = SecureSettings.refreshRegionId()
        var shouldAllowEdit = false
        if (refreshResult2) {
            val favListEnabled2 = FeatureFlags.isFavoriteListEnabled()
            var result2 = favListEnabled2
            if (favListEnabled2) {
                val hasAnyMode = FeatureFlags.hasAnyCardMode()
                result2 = hasAnyMode
                if (hasAnyMode) {
                    val canPurchase2 = FeatureFlags.canPurchaseCard()
                    if (canPurchase2) {
                        result2 = true
                    } else {
                        val cardModeEnabled2 = FeatureFlags.canUseCardMode2()
                        if (cardModeEnabled2) {
                            // getUserCardsList is reached only after the region check and the
                            // earlier flags pass, so it is not called when any of them fails.
                            val userCards = mVirtualCardWorker.getUserCardsList()
                            result2 = !userCards.isEmpty()
                        } else {
                            result2 = false
                        }
                    }
                }
            }
            shouldAllowEdit = result2
        }
        canEditCard.setValue(shouldAllowEdit)

        val refreshResult3 = SecureSettings.refreshRegionId()
        var shouldAllowRemove = false
        if (refreshResult3) {
            val canPurchase3 = FeatureFlags.canPurchaseCard()
            val cardModeEnabled3 = if (canPurchase3) {
                val cardModeEnabled2 = FeatureFlags.canUseCardMode2()
                var result3 = cardModeEnabled2
                if (cardModeEnabled2) {
                    result3 = !mVirtualCardWorker.getUserCardsList().isEmpty() || hasCards
                }
                if (result3) {
                    result3 = FeatureFlags.hasAnyCardMode()
                }
                result3
            } else {
                false
            }
            shouldAllowRemove = cardModeEnabled3
        }
        canRemoveCard.setValue(shouldAllowRemove)
    }

    /** Re-activates the cards of the other registered region groups, then clears the settings. */
    suspend fun updateRegion() = RegionSettingsLoader(this).load()

    /** Removes the user's virtual cards and clears every setting once the status check passes. */
    suspend fun resetSettings() = coroutineScope { SettingsResetCoroutine(this@SettingsFragmentViewModel).reset(this) }
}
