// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// keeps received data sets.
package com.vk.push.core.remote.config.omicron.storage

import com.vk.push.core.remote.config.omicron.Data
import com.vk.push.core.remote.config.omicron.DataId

interface DataStorage {
    fun getData(dataId: DataId): Data?

    fun putData(dataId: DataId, data: Data)
}
