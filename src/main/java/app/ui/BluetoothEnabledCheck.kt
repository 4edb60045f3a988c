/*
 * Reports whether the Bluetooth adapter is on, but only while operationCounter is at most 3 and
 * scanIdle is false; otherwise, or on any lookup failure, it returns false.
 */
package app.ui

import android.bluetooth.BluetoothManager
import app.core.AppHelper

internal suspend fun TicketPayFragment.bluetoothEnabledCheck(operationCounter: Int) = if (operationCounter <= 3 && !scanIdle) {
    try {
        val manager = AppHelper.getAppContext().getSystemService("bluetooth") as BluetoothManager
        manager.getAdapter()?.let { it.isEnabled } ?: false
    } catch (e: Exception) {
        false
    }
} else false
