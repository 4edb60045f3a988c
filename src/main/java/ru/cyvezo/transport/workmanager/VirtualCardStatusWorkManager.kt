/*
 * Runs a status update task as a WorkManager coroutine worker, using a string array passed in its
 * input data under "cards". The companion method stores the current check time in the "settings"
 * preferences under the same key the background worker reads. It also raises a warning flag when
 * the previous check was long ago.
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

class VirtualCardStatusWorkManager(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    val TAG = "VirtualCardStatusWorkManager"
    val cards: Array<String>

    lateinit var workerRegistry: WorkerRegistry

    /** The registry as the status task names it. */
    val cityExport: WorkerRegistry get() = workerRegistry

    init {
        var cards: Array<String>
        try {
            // A missing entry makes the cast of null throw, and so does a value of another type.
            // The catch then falls back to an empty array.
            cards = inputData.keyValueMap.get("cards") as Array<String>
            if (cards == null) {
                cards = arrayOf()
            }
        } catch (e: Exception) {
            cards = arrayOf()
        }
        this.cards = cards
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            app.sync.StatusUpdateTask(this@VirtualCardStatusWorkManager).run()
            Result.success()
        }
    }

    companion object {
        // Stores the check time and raises the warning flag after a gap of 150 minutes or more.
        @JvmStatic
        fun updateLastCheckAndWarn(task: VirtualCardStatusWorkManager) {
            // There is no try block here, so a preferences failure propagates to the caller.
            val prefs = App.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
            val oldCheck = prefs.getLong("virtual-card-last-background-check", 0)
            val newCheck = System.currentTimeMillis()

            prefs.edit().also {
                it.putLong("virtual-card-last-background-check", System.currentTimeMillis())
                it.commit()
            }

            if (oldCheck > 0) {
                val diff = abs((newCheck - oldCheck))
                // This only ever sets the flag to true. A gap under 150 minutes, or a first run
                // with a stored 0, leaves the flag as it was. With abs, a clock set back by 150
                // minutes also raises it.
                if (diff >= TimeUnit.MINUTES.toMillis(150)) {
                    prefs.edit().also {
                        it.putBoolean("virtual-card-background-warning-required", true)
                        it.commit()
                    }
                }
            }
        }
    }
}
