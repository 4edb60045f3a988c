// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the remote config data manager: what a loader updates a data set with.
package com.vk.push.core.remote.config.omicron

import com.vk.push.core.remote.config.omicron.retriever.DataRetriever
import com.vk.push.core.remote.config.omicron.storage.DataStorage
import com.vk.push.core.remote.config.omicron.timetable.UpdateTimetable
import java.util.concurrent.TimeUnit

class OmicronDataManager(
    val timetable: UpdateTimetable,
    val retriever: DataRetriever,
    val storage: DataStorage,
    val dateProvider: DateProvider,
) {
    companion object {
        /** OmicronConfig's update interval is counted in this unit. */
        @JvmField
        val UPDATE_TIME_UNIT: TimeUnit = TimeUnit.SECONDS
    }
}
