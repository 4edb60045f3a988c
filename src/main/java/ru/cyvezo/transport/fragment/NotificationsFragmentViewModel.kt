/*
 * Exposes whether news notifications are on, read once from FeatureFlags.isNewsEnabled at
 * construction; later changes to that flag do not reach this LiveData.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry
import app.analytics2.FeatureFlags

class NotificationsFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val notificationsEnabled = MutableLiveData(false)

    init {
        val enabled = FeatureFlags.isNewsEnabled()
        notificationsEnabled.setValue(enabled)
    }
}
