// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the logger used when the app gives none; writes to android.util.Log under the tag.
package com.vk.push.common

import android.util.Log

class DefaultLogger(private val tag: String) : Logger {
    override fun createLogger(tag: String): Logger = DefaultLogger("${this.tag}:$tag")

    override fun debug(message: String, error: Throwable?) {
        Log.d(tag, message, error)
    }

    override fun info(message: String, error: Throwable?) {
        Log.i(tag, message, error)
    }

    override fun warn(message: String, error: Throwable?) {
        Log.w(tag, message, error)
    }

    override fun error(message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
