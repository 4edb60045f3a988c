// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// carries a value over from an older store when the file store is new.
package com.vk.push.core.filedatastore.migration

fun interface Migration {
    /** The old value as JSON text, or null when there is nothing to carry over. */
    fun migrate(): String?

    companion object {
        /** No older store. */
        @JvmField
        val NONE: Migration = Migration { null }
    }
}
