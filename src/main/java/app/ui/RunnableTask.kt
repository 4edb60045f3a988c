/*
 * Runs one of nineteen small jobs chosen by taskType, so a single Runnable class can be posted to
 * handlers and executors for unrelated work. Each branch casts target and argument to the types it
 * expects, and a mismatch throws ClassCastException out of run(). Branches 2 and 3 cooperate on
 * BaseIPCClient: branch 3 retries a bind once and, on failure, submits a branch-2 task that hands
 * every queued request to a failure callback and empties the queue. Branches 6 and 9 do the same
 * work with target and argument swapped. Some branches block the calling thread by sleeping.
 */
package app.ui

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.graphics.Typeface
import android.nfc.NfcManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalListeners
import com.google.common.cache.RemovalNotification
import com.google.common.util.concurrent.ListenableFuture
import com.vk.push.common.AppInfo
import com.vk.push.core.ipc.BaseIPCClient
import com.vk.push.core.remote.config.omicron.retriever.DataQuery
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus
import app.analytics2.MifareHelper
import app.config.OmicronDataManager
import app.core.AppHelper
import androidx.core.content.res.ResourcesCompat.FontCallback
import app.ipc.IpcClientCallback
import app.listeners.StateListener
import app.tracking.TrackerHandle
import app.work.RetryResult
import bravifen.LoggerScope
import androidx.work.impl.model.WorkGenerationalId as WorkId
import ru.brisarex.geo.data.MapError
import ru.brisarex.geo.mapssdk.error.ErrorDispatcherImpl
import ru.cyvezo.transport.activity.NewMainActivity
import java.util.Random
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken
import androidx.work.impl.utils.futures.SettableFuture

/**
 * Runs one of several small deferred tasks; [taskType] selects the task,
 * [target] and [argument] are its inputs.
 */
class RunnableTask(
    @JvmField val taskType: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    /**
     * Any taskType outside 0..18, negatives included, falls through to the font-callback branch at
     * the end.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                val inputMethodManager = target as InputMethodManager
                val fragment = argument as AmountInputFragment
                // Flag 0 asks for the soft keyboard with no extra show flags.
                inputMethodManager.showSoftInput(fragment.amountEditText, 0)
            }
            1 -> {
                val fragment = target as AboutFragment
                val animation = argument as Animation
                try {
                    val scrollRange = fragment.scrollView.computeVerticalScrollRange()
                    // Hidden range is the part of the content that cannot be seen: a range of 1200
                    // with an extent of 800 gives 400, so VersionScrollListener is installed; a
                    // range of 800 gives 0 and the animation starts at once.
                    val hiddenRange = scrollRange - fragment.scrollView.computeVerticalScrollExtent()
                    if (hiddenRange > 0) {
                        fragment.scrollView.setOnScrollChangeListener(VersionScrollListener(hiddenRange, fragment))
                    } else {
                        fragment.versionText.startAnimation(animation)
                    }
                } catch (e: Exception) {
                    // If measuring fails, the animation still runs, so the version text is never
                    // left unanimated.
                    fragment.versionText.startAnimation(animation)
                }
            }
            2 -> {
                val client = target as BaseIPCClient
                val action = argument as Function1<Any?, Unit>
                // The queue is used as its own lock, so requests added from other threads cannot
                // slip in between the loop and clear(); each request is passed to the action
                // exactly once.
                synchronized(client.A) {
                    for (request in client.A) {
                        action.invoke(request)
                    }
                    client.A.clear()
                }
            }
            3 -> {
                val client = target as BaseIPCClient
                val service = argument as Pair<AppInfo, ComponentName>
                client.logger.info("Sleeping 1000 ms before next bind attempt")
                // SystemClock.sleep blocks the current thread for the full second and ignores
                // interrupts, so this must run off the main thread.
                SystemClock.sleep(1000L)
                val appInfo = service.first
                // Binding is attempted only once here; any result other than BindingResult.Ok
                // counts as failure.
                val bound = client.e(appInfo, service.second) == BaseIPCClient.BindingResult.Ok
                client.logger.info("bindService to ${appInfo.packageName} result: $bound")

                if (!bound) {
                    client.logger.warn("Failed to bind again. Giving up.")
                    val failRequest = IpcClientCallback(client, 1)
                    val requests = client.A
                    // The failure task is submitted only when requests are waiting; it is a
                    // branch-2 task, so the IpcClientCallback with code 1 receives each pending
                    // request and the queue is then cleared.
                    if (requests.isNotEmpty()) {
                        val failTask = RunnableTask(client, failRequest)
                        client.v.submit(failTask)
                    }
                }
            }
            4 -> {
                val loader = target as com.vk.push.core.remote.config.omicron.b_2
                val manager = loader.g
                val timetable = manager.timetable
                val config = loader.c
                val period = config.g
                val timeUnit = OmicronDataManager.UPDATE_TIME_UNIT
                val dataId = loader.d
                // Nothing happens unless the timetable says the period config.g, measured in
                // UPDATE_TIME_UNIT, has passed for this data id.
                if (timetable.shouldUpdate(dataId, period, timeUnit)) {
                    val retriever = manager.retriever
                    val status = retriever.retrieve(dataId, argument as DataQuery)

                    when (status) {
                        RetrievalStatus.SUCCESS -> {
                            val data = retriever.getData()
                            // Data is saved to storage first; a second getData() result is then
                            // published into loader.a, and config.f is told that the cache for
                            // this id changed.
                            manager.storage.putData(dataId, data)

                            val freshData = retriever.getData()
                            loader.a.set(freshData)
                            config.f.onCacheUpdated(dataId)
                        }
                        RetrievalStatus.NOT_MODIFIED -> {
                            // Ignore
                        }
                        else -> return
                    }

                    // Both SUCCESS and NOT_MODIFIED reach this line, restarting the update period
                    // from the current date.
                    timetable.setUpdateDate(dataId, manager.dateProvider.getCurrentDate())
                }
            }
            5 -> {
                val error = argument as MapError
                // The error is forwarded to the static ErrorDispatcherImpl.a together with the
                // dispatcher instance.
                ErrorDispatcherImpl.a(target as ErrorDispatcherImpl, error)
            }
            6 -> {
                val task = argument as Runnable
                val executor = target as androidx.appcompat.app.r_2
                try {
                    task.run()
                } finally {
                    executor.b()
                }
            }
            7 -> {
                val transition = target as androidx.constraintlayout.motion.widget.F_2
                val views = argument as Array<View>
                // A key of -1 means the tag is not set; otherwise every view is stamped with the
                // current System.nanoTime() under key p.
                if (transition.p != -1) {
                    var index = 0
                    var count = views.size
                    while (index < count) {
                        val view = views[index]
                        view.setTag(transition.p, System.nanoTime())
                        index++
                    }
                }
                // Likewise, when q is not -1, the tag under key q is cleared on every view.
                if (transition.q != -1) {
                    var index = 0
                    val count = views.size
                    while (index < count) {
                        val view = views[index]
                        view.setTag(transition.q, null)
                        index++
                    }
                }
            }
            8 -> {
                val random = Random()
                // Math.max(1000, 1) is 1000, so nextInt returns 0..999 and the post is delayed
                // between 5000 and 5999 ms.
                val bound = Math.max(1000, 1)
                val extraDelay = random.nextInt(bound)
                // From API 28 the handler is created as asynchronous, so its messages are not held
                // back by sync barriers; older versions use a plain main-thread Handler.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    androidx.core.os.HandlerCompat.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                handler.postDelayed(
                    androidx.appcompat.app.o_2(argument as Context, 1),
                    (extraDelay + 5000).toLong()
                )
            }
            9 -> {
                val command = target as Runnable
                val executor = argument as androidx.appcompat.app.r_2
                try {
                    command.run()
                } finally {
                    executor.b()
                }
            }
            10 -> {
                val processor = target as androidx.work.impl.h_2
                val id = argument as WorkId
                // Listeners are notified while holding processor.k, so the list cannot change
                // mid-iteration; each receives the id with false as the second argument.
                synchronized(processor.k) {
                    for (listener in processor.j as ArrayList<ExecutionListener>) {
                        listener.onExecuted(id, false)
                    }
                }
            }
            11 -> {
                val wrapper = target as androidx.work.impl.y_2
                val future = argument as SettableFuture<*>
                // Only cancellation is passed on; if wrapper.M is not cancelled, the future is
                // left untouched.
                if (wrapper.M.isCancelled) {
                    future.cancel(true)
                }
            }
            12 -> {
                val scheduler = target as androidx.work.impl.background.greedy.e_2
                val token = argument as StartStopToken
                scheduler.b.stopWorkWithReason(token, 3)
            }
            13 -> {
                val runner = target as androidx.work.impl.utils.t_2
                val future = argument as SettableFuture<Any?>
                // A cancelled runner cancels the future; otherwise the future is chained to
                // getForegroundInfoAsync() and completes with its result.
                if (runner.c.isCancelled) {
                  future.cancel(true)
                } else {
                  future.setFuture(runner.g.getForegroundInfoAsync())
                }
            }
            14 -> {
                val service = target as JobInfoSchedulerService
                val parameters = argument as JobParameters
                // Passing false to jobFinished tells JobScheduler not to reschedule the job.
                service.jobFinished(parameters, false)
            }
            15 -> {
                val listener = target as RemovalListener<Any?, Any?>
                val notification = argument as RemovalNotification<Any?, Any?>
                listener.onRemoval(notification)
            }
            16 -> {
                val activity = target as NewMainActivity
                // Polls once a second until NFC is on or the activity pauses, blocking the running
                // thread the whole time.
                while (!activity.paused) {
                    val nfcEnabled = try {
                        val appContext = AppHelper.getAppContext()
                        val nfcManager = appContext.getSystemService(Context.NFC_SERVICE) as NfcManager
                        val adapter = nfcManager.defaultAdapter
                        adapter != null && adapter.isEnabled
                    } catch (e: Exception) {
                        // Any failure while checking NFC, such as a missing service, counts as
                        // disabled, so polling continues.
                        false
                    }

                    // Only proceed with NFC setup if NFC is available and enabled
                    if (nfcEnabled) {
                        val scope = argument as LoggerScope
                        try {
                            (scope.owner as NewMainActivity).nfcCheckNeeded = true
                            // Errors while enabling foreground dispatch are swallowed; the loop
                            // still stops at the break.
                            MifareHelper.enableNfcForegroundDispatch(scope.activity as NewMainActivity)
                        } catch (e: Exception) {
                        }
                        break
                    }
                    try {
                        // An interrupt is swallowed, so it does not end the loop; only the paused
                        // flag or enabled NFC can end it.
                        Thread.sleep(1000)
                    } catch (interruptedException: InterruptedException) { }
                }
            }
            17 -> {
                val listeners = target as List<StateListener>
                val tracker = argument as TrackerHandle
                for (listener in listeners) {
                    // Every listener gets the same tracker.state value, in list order.
                    listener.onConstraintChanged(tracker.state)
                }
            }
            18 -> {
                val worker = target as ConstraintTrackingWorker
                val innerFuture = argument as ListenableFuture<*>
                // The p flag is checked under worker.o, so it cannot change between the check and
                // the chosen result: when set, the outer future gets a RetryResult; otherwise it
                // follows innerFuture.
                synchronized (worker.o) {
                    if (worker.p) {
                        worker.t.set(RetryResult())
                    } else {
                        worker.t.setFuture(innerFuture)
                    }
                }
            }
            else -> {
                val callback = target as FontCallback
                val typeface = argument as Typeface
                callback.onFontRetrieved(typeface)
            }
        }
    }

    /**
     * Shorthand that builds a branch-2 queue-draining task, as used from branch 3.
     */
    constructor(target: BaseIPCClient, l: Function1<Any?, Unit>) : this(2, target, l)
}
