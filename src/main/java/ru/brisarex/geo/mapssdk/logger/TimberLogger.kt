/*
 * Implements each Logger method with an empty body, so plain, error and verbose messages, with or
 * without format arguments, produce no output.
 */
package ru.brisarex.geo.mapssdk.logger

import android.content.Context

/** Логгер, который игнорирует все сообщения
 */
class TimberLogger(context: Context) : Logger {

    override fun log(message: String) {
    }

    override fun log(message: String, vararg args: Any?) {
    }

    override fun logE(message: String) {
    }

    override fun logE(message: String, vararg args: Any?) {
    }

    override fun logV(message: String) {
    }

    override fun logV(message: String, vararg args: Any?) {
    }

}
