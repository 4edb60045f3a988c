// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// reads the device id from another host app's provider, through this context's resolver.
package com.vk.push.core.deviceid.contentprovider

import android.content.Context

class DeviceIdRemoteDataSource(
    /** The context whose content resolver runs the query. */
    @JvmField val a_3: Context,
)
