// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the remote config client; [a] holds the last data set once init() has loaded one.
package com.vk.push.core.remote.config.omicron

class Omicron {
    @JvmField
    val a: State = State()

    class State {
        /** The current data set, null before init(). */
        @JvmField
        @Volatile
        var b: Data? = null
    }
}
