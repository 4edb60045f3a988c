// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a push message as the SDK passes it on, its fields kept in a Bundle.
package com.vk.push.common.messaging

import android.os.Bundle

class RemoteMessage(
    /** The message's fields (data keys and values under "vk.data_key" / "vk.data_value"). */
    @JvmField val c: Bundle,
)
