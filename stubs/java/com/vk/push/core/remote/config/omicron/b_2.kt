// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the one-shot loader of one remote config data set (the SDK's short name): [a] publishes the
// last data set, [c] is its config, [d] its id and [g] the data manager the update runs with.
package com.vk.push.core.remote.config.omicron

import java.util.concurrent.atomic.AtomicReference

class b_2(
    @JvmField val a: AtomicReference<Data?>,
    @JvmField val c: OmicronConfig,
    @JvmField val d: DataId,
    @JvmField val g: OmicronDataManager,
)
