// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the base of the SDK's clients that call a push host app's service over IPC. Requests wait in
// [A] until a host is bound; binding goes through Context.bindService, which here finds no host
// app and so fails.
package com.vk.push.core.ipc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.vk.push.common.AppInfo
import com.vk.push.common.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseIPCClient(
    protected val context: Context,
    rootLogger: Logger,
    val logTag: String,
) {
    val logger: Logger = rootLogger.createLogger(logTag)

    /** Requests waiting for a bound host. */
    @JvmField
    val A: MutableList<Any?> = ArrayList()

    /** Runs bind retries and request callbacks off the caller's thread. */
    @JvmField
    val v: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    var service: IBinder? = null
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            service = binder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }
    }

    /** Binds [component] of [host]. */
    fun e(host: AppInfo, component: ComponentName): BindingResult {
        val intent = Intent().setComponent(component)
        return try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                BindingResult.Ok
            } else {
                logger.warn("Host ${host.packageName} did not bind")
                BindingResult.Failed
            }
        } catch (e: SecurityException) {
            logger.warn("Host ${host.packageName} refused binding", e)
            BindingResult.Failed
        }
    }

    enum class BindingResult { Ok, Failed }
}
