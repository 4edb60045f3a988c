// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the scheduled updater of one remote config data set (the SDK's short name): [a] publishes the
// last data set, [c] is its config, [d] its id and [g] what the update runs with.
package com.vk.push.core.remote.config.omicron

import com.vk.push.core.remote.config.omicron.retriever.DataQuery
import com.vk.push.core.remote.config.omicron.retriever.DataRetriever
import com.vk.push.core.remote.config.omicron.scheduler.ScheduledExecutor
import com.vk.push.core.remote.config.omicron.segment.SegmentsProvider
import com.vk.push.core.remote.config.omicron.storage.DataStorage
import com.vk.push.core.remote.config.omicron.timetable.UpdateTimetable
import java.util.concurrent.atomic.AtomicReference

class c_2(
    @JvmField val a: AtomicReference<Data?>,
    @JvmField val c: OmicronConfig,
    @JvmField val d: DataId,
    @JvmField val g: Dependencies,
    private val segments: SegmentsProvider,
) {
    /** What the updater runs with; [c] and [updateDateStorage] may be one timetable. */
    class Dependencies(
        @JvmField val c: UpdateTimetable,
        @JvmField val f: ScheduledExecutor,
        val dataStorage: DataStorage,
        val dataRetriever: DataRetriever,
        val dateProvider: DateProvider,
        val updateDateStorage: UpdateTimetable,
    )

    /** A full query: no cached data set to revalidate. */
    fun a(): DataQuery = DataQuery.newBuilder()
        .segments(segments.getSegments())
        .environment(c.h)
        .userId(c.k)
        .fingerprints(c.e)
        .build()

    /** A conditional query for [cached]: the server answers NOT_MODIFIED while it is current. */
    fun b(cached: Data): DataQuery = DataQuery.newBuilder()
        .version(cached.version)
        .condition(cached.condition)
        .segments(segments.getSegments())
        .environment(c.h)
        .userId(c.k)
        .fingerprints(c.e)
        .build()
}
