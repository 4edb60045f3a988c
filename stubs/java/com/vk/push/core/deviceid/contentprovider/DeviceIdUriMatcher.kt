// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the content provider contract through which host apps share the device id.
package com.vk.push.core.deviceid.contentprovider

object DeviceIdUriMatcher {
    /** The one column a device id query returns. */
    const val virtualColumnName: String = "device_id"
}
