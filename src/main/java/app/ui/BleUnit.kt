package app.ui

/** One BLE sighting during a ticket scan: the device key (UUID or "major-minor") and its RSSI. */
data class BleUnit(@JvmField val uuid: String, @JvmField val rssi: Int)
