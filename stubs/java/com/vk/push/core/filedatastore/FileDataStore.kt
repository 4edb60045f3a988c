// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// one value kept in a file.
package com.vk.push.core.filedatastore

interface FileDataStore<T> {
    /** The stored value, or null when there is none or it can't be read. */
    suspend fun read(): T?

    /** Stores [value]; false when writing failed. */
    suspend fun write(value: T): Boolean

    suspend fun clear()
}
