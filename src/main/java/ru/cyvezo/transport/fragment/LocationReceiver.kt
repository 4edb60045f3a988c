/*
 * Keeps the fragment's locationEnabled flag in step with the system location switch whenever
 * providers change, reading it through LocationManagerCompat. While location is off, every
 * broadcast marks the scan idle and clears found devices, and the Bluetooth view is refreshed only
 * if the flag was still set. When location comes back with the flag clear, selectedMode 1 starts a
 * BLE scan if the Bluetooth adapter is enabled, and otherwise refreshes the view.
 */
package ru.cyvezo.transport.fragment

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import app.ui.TicketPayFragment
import ru.cyvezo.transport.App
import androidx.core.location.LocationManagerCompat as LocationUtils

@SuppressLint("MissingPermission")
class LocationReceiver(val fragment: TicketPayFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action.equals(LocationManager.PROVIDERS_CHANGED_ACTION, false)) {
            val locationManager = App.getAppContext().getSystemService("location") as LocationManager
            val hwEnabled = LocationUtils.isLocationEnabled(locationManager)
            if (!hwEnabled) {
                fragment.scanIdle = true
                fragment.foundDevices.clear()
                if (fragment.locationEnabled) {
                    fragment.locationEnabled = false
                    fragment.updateBluetoothState()
                }
            } else if (!fragment.locationEnabled) {
                fragment.locationEnabled = true
                if (fragment.selectedMode == 1) {
                    // A failing adapter lookup counts as Bluetooth off, which leads to a view
                    // refresh instead of a scan.
                    val btEnabled = try {
                        val manager = App.getAppContext().getSystemService("bluetooth") as BluetoothManager
                        manager.adapter?.isEnabled == true
                    } catch (e: Exception) {
                        false
                    }
                    if (btEnabled) {
                        fragment.startBleScan()
                    } else {
                        fragment.updateBluetoothState()
                    }
                }
            }
        }
    }
}
