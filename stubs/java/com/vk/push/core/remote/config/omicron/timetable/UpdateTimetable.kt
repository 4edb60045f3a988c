// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// remembers when each data set was last updated.
package com.vk.push.core.remote.config.omicron.timetable

import com.vk.push.core.remote.config.omicron.DataId
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

open class UpdateTimetable {
    private val dates = ConcurrentHashMap<DataId, Date>()

    /** True when [dataId] was never updated or its last update is [interval] or more ago. */
    open fun shouldUpdate(dataId: DataId, interval: Long, unit: TimeUnit): Boolean {
        val last = dates[dataId] ?: return true
        return System.currentTimeMillis() - last.time >= unit.toMillis(interval)
    }

    open fun setUpdateDate(dataId: DataId, date: Date) {
        dates[dataId] = date
    }
}
