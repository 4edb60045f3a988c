// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// fetches a data set; [getData] is the one the last successful retrieve got.
package com.vk.push.core.remote.config.omicron.retriever

import com.vk.push.core.remote.config.omicron.Data
import com.vk.push.core.remote.config.omicron.DataId

interface DataRetriever {
    fun retrieve(dataId: DataId, query: DataQuery): RetrievalStatus

    fun getData(): Data
}
