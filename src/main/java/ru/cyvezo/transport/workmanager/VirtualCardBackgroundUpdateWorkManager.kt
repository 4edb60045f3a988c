/*
 * Runs a background update task as a WorkManager coroutine worker and tracks the gap between
 * background checks. The constructor reads two optional strings from the input data. doWork hands
 * the worker to the update task on the IO dispatcher. The static check compares the stored
 * previous check time with now to set a warning flag.
 */
package ru.cyvezo.transport.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import app.analytics2.AppUtils

class VirtualCardBackgroundUpdateWorkManager(context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    lateinit var cityExport: WorkerRegistry

    val magicValue : String?
    val publicKey : String?

    init {
        // Any failure reading the input data leaves the value null instead of failing
        // construction.
        var magicValue: String? = null
        try {
            magicValue = inputData.getString("magic")
        } catch (e: Exception) {
        }
        this.magicValue = magicValue
        var publicKey: String? = null
        try {
            publicKey = inputData.getString("pk")
        } catch (e: Exception) {
        }
        this.publicKey = publicKey
    }

    override suspend fun doWork(): Result {
        // The task runs on the IO dispatcher, and success is returned once run returns.
        return withContext(Dispatchers.IO) {
            app.sync.BackgroundUpdateTask(this@VirtualCardBackgroundUpdateWorkManager).run()
            Result.success()
        }
    }
    companion object {
        // Flags a warning when more than 150 minutes passed since the previous background check.
        @JvmStatic
        fun runBackgroundCheck(task: VirtualCardBackgroundUpdateWorkManager) {
            try {
                val prefs = App.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                val oldCheck = prefs.getLong("virtual-card-last-background-check", 0)
                val newCheck = System.currentTimeMillis()

                AppUtils.saveTimestamp("virtual-card-last-background-check", System.currentTimeMillis())

                // A stored 0 means there was no earlier check, so the first run clears the
                // warning.
                if (oldCheck > 0) {
                    // abs counts a backward clock jump as a gap too. A clock set back by 200
                    // minutes gives a 200-minute diff and raises the warning, and exactly 150
                    // minutes also raises it.
                    val diff = abs((newCheck - oldCheck))
                    if (diff < TimeUnit.MINUTES.toMillis(150)) {
                        AppUtils.setBackgroundWarningRequired(false)
                    } else {
                        AppUtils.setBackgroundWarningRequired(true)
                    }
                } else {
                    AppUtils.setBackgroundWarningRequired(false)
                }
            } catch (e: Exception) {
            }
        }
    }
}
