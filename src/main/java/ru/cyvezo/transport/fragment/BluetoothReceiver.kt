/*
 * Keeps the payment fragment's bluetoothEnabled flag in step with the Bluetooth adapter when its
 * state broadcast arrives. An off state first marks the scan idle and empties the found-device
 * list. Then the adapter itself is read through BluetoothManager. A switch to disabled refreshes
 * the fragment's Bluetooth view. A switch to enabled in selectedMode 1 starts a BLE scan when
 * location is on, and otherwise refreshes the view. A flag that already matches the adapter is
 * left alone.
 */
package ru.cyvezo.transport.fragment

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ui.TicketPayFragment
import ru.cyvezo.transport.App

@SuppressLint("MissingPermission", "WrongConstant")
class BluetoothReceiver(val fragment: TicketPayFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or action compares as unequal here, so such broadcasts are ignored.
        if (intent?.action.equals("android.bluetooth.adapter.action.STATE_CHANGED", false)) {
            // Int.MIN_VALUE as the default means a missing extra matches neither tested state.
            val state = intent?.getIntExtra("android.bluetooth.adapter.extra.STATE", Int.MIN_VALUE)
            // 10 = STATE_OFF, 12 = STATE_ON
            if (state == 10 || state == 12) {
                if (state == 10) {
                    fragment.scanIdle = true
                    fragment.foundDevices.clear()
                }
                
                // Any failure while reading the adapter counts as disabled, so the off branch
                // runs.
                val hwEnabled = try {
                    val manager = App.getAppContext().getSystemService("bluetooth") as BluetoothManager
                    manager.adapter?.isEnabled == true
                } catch (e: Exception) {
                    false
                }
                
                if (!hwEnabled) {
                    try {
                        if (fragment.bluetoothEnabled) {
                            fragment.bluetoothEnabled = false
                            fragment.updateBluetoothState()
                            return
                        }
                    } catch (e: Exception) {
                        return
                    }
                    return
                }
                
                try {
                    if (!fragment.bluetoothEnabled) {
                        fragment.bluetoothEnabled = true
                        if (fragment.selectedMode == 1) {
                            if (fragment.isLocationEnabled()) {
                                fragment.startBleScan()
                            } else {
                                fragment.updateBluetoothState()
                            }
                        }
                    }
                } catch (e: Exception) { }
            }
        }
    }
}
