package app.ui

/** One BLE sighting during a ticket scan, as the scan names it: the device key (UUID or "major-minor") and its RSSI. */
typealias BleUnit = BLEUnit
