// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the SDK's logger; a logger hands out child loggers tagged by name or by owner class.
package com.vk.push.common

interface Logger {
    fun createLogger(tag: String): Logger

    fun createLogger(owner: Any): Logger = createLogger(owner.javaClass.simpleName)

    fun debug(message: String, error: Throwable? = null)

    fun info(message: String, error: Throwable? = null)

    fun warn(message: String, error: Throwable? = null)

    fun error(message: String, error: Throwable? = null)
}
