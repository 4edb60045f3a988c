/*
 * Runs one of twenty-one numbered UI, lifecycle, WorkManager and library tasks on a single target
 * object, or a Job cancel as a fallback. The integer code given at construction picks the task.
 * run() casts androidScaleFactor to the type that code expects, so a code paired with the wrong
 * object fails with ClassCastException. Several branches reach private fields and members of
 * library classes by name through LibraryCalls. Code 20 hands a ConstraintTrackingWorker's work to
 * its configured delegate. It registers a second DispatchRunnable with code 21 on the worker's
 * future, and that instance lands in the else branch to cancel the listening Job.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.viewpager2.widget.ViewPager2
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.sheet.NotificationBar
import app.main.CardOperationFragment as CardInputHelper
import app.widget.InputWatcher
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.DateSelector
import android.os.MessageQueue
import app.compat.LibraryCalls
import app.config.OmicronDataManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.installations.FirebaseInstallations
import com.vk.push.core.remote.config.omicron.OmicronConfig
import com.vk.push.core.remote.config.omicron.scheduler.ScheduledExecutor
import com.vk.push.core.remote.config.omicron.timetable.UpdateTimetable
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.util.concurrent.TimeUnit
import app.dispatch.UiTaskRunnable
import kotlinx.coroutines.Job
import androidx.lifecycle.Lifecycle

/** Runs one of several small tasks on [androidScaleFactor], chosen by [fullConnectedEffect]. */
class DispatchRunnable(
    val androidScaleFactor: Any,
    val fullConnectedEffect: Int,
) : Runnable {

    /**
     * Starts the named delegate only if its constraints hold right now. Otherwise it settles the
     * future itself. Does nothing once the future is cancelled.
     */
    private fun runConstraintTrackingWork() {
        // The receiver must be a ConstraintTrackingWorker. Its future, parameters, lock and
        // constraint flag are not public, so they are read and written by name through
        // LibraryCalls.
        val worker = androidScaleFactor as ConstraintTrackingWorker
        val settable = LibraryCalls.get(worker, "future") as androidx.work.impl.utils.futures.SettableFuture<androidx.work.ListenableWorker.Result>
        if (!settable.isCancelled) {
            val className = worker.inputData.getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
            val logger = androidx.work.Logger.get()
            // A missing or empty class name settles the future with the same failure result as a
            // missing delegate or work spec.
            if (className != null && className.length != 0) {
                // The created delegate is stored back into the worker before the null check, so
                // the startWork call below reads the same instance through worker.delegate.
                val delegate = worker.workerFactory.createWorkerWithDefaultFallback(worker.applicationContext, className, LibraryCalls.get(worker, "workerParameters") as androidx.work.WorkerParameters)
                LibraryCalls.set(worker, "delegate", delegate)
                if (delegate == null) {
                    logger.debug(androidx.work.Logger.tagWithPrefix("ConstraintTrkngWrkr"), "No worker to delegate to.")
                    settable.set(androidx.work.ListenableWorker.Result.failure())
                } else {
                    val workManager = androidx.work.impl.WorkManagerImpl.getInstance(worker.applicationContext)
                    val workSpecDao = workManager.workDatabase.workSpecDao()
                    // The work spec is looked up by this worker's own id. If no row exists, the
                    // run ends with failure rather than a retry.
                    val id = worker.id.toString()
                    val workSpec = workSpecDao.getWorkSpec(id)
                    if (workSpec == null) {
                        settable.set(androidx.work.ListenableWorker.Result.failure())
                    } else {
                        val trackers = workManager.trackers
                        // One tracker is built from the WorkManager's shared trackers. It serves
                        // both the listening job and the one-off constraint check below.
                        val tracker = androidx.work.impl.constraints.WorkConstraintsTracker(trackers)
                        val dispatcher = workManager.workTaskExecutor.taskCoroutineDispatcher
                        // The job is passed back to this class with code 21, which has no branch
                        // and so cancels it through else.
                        val job = LibraryCalls.callStatic(Class.forName("androidx.work.impl.constraints.WorkConstraintsTrackerKt"), "listen", tracker, workSpec, dispatcher, worker) as kotlinx.coroutines.Job
                        // cancels the constraint listening once the future completes
                        settable.addListener(DispatchRunnable(job, 21), androidx.work.impl.utils.SynchronousExecutor())
                        // Constraints are checked once here. If they are not met, the retry result
                        // is used, as the log says a retry is requested.
                        if (tracker.areAllConstraintsMet(workSpec)) {
                            logger.debug(androidx.work.Logger.tagWithPrefix("ConstraintTrkngWrkr"), "Constraints met for delegate " + className)
                            try {
                                val future: ListenableFuture<*> = worker.delegate!!.startWork()
                                // When the delegate's future finishes, a private lambda of
                                // ConstraintTrackingWorker is called with the worker and that
                                // future, on the worker's background executor.
                                future.addListener({ LibraryCalls.callStatic(ConstraintTrackingWorker::class.java, "setupAndRunConstraintTrackingWork\$lambda\$3", worker, future) }, worker.backgroundExecutor)
                            } catch (e: Throwable) {
                                val tag = androidx.work.Logger.tagWithPrefix("ConstraintTrkngWrkr")
                                val message = "Delegated worker " + className + " threw exception in startWork."
                                logger.debug(tag, message, e)
                                // areConstraintsUnmet is read under lock. When it is set, the retry
                                // result is used, otherwise failure.
                                synchronized(LibraryCalls.get(worker, "lock")!!) {
                                    if (LibraryCalls.get(worker, "areConstraintsUnmet") as Boolean) {
                                        logger.debug(androidx.work.Logger.tagWithPrefix("ConstraintTrkngWrkr"), "Constraints were unmet, Retrying.")
                                        settable.set(androidx.work.ListenableWorker.Result.retry())
                                    } else {
                                        settable.set(androidx.work.ListenableWorker.Result.failure())
                                    }
                                }
                            }
                        } else {
                            logger.debug(androidx.work.Logger.tagWithPrefix("ConstraintTrkngWrkr"), "Constraints not met for delegate $className. Requesting retry.")
                            settable.set(androidx.work.ListenableWorker.Result.retry())
                        }
                    }
                }
            } else {
                settable.set(androidx.work.ListenableWorker.Result.failure())
            }
        }
    }

    /**
     * Each code expects one receiver type, and the cast inside its branch throws on any other
     * object. Codes without a branch all fall to the Job cancel at the end.
     */
    override fun run() {
        when (fullConnectedEffect) {
            0 -> {
                // Codes 0 and 1 only ask a ViewPager2 to reapply its page transformer. They change
                // no current page or adapter.
                val pager: ViewPager2 = (androidScaleFactor as MainNavigationFragment).virtualCardScroller
                pager.requestTransform()
            }

            1 -> {
                val pages: ViewPager2 = (androidScaleFactor as VirtualCardFirstBannerSheet).cardScroller
                pages.requestTransform()
            }

            2 -> {
                val attrValue = androidScaleFactor as ProfileAdapterFragment
                // initialized is set only after refreshUserCards returns, so an exception from the
                // refresh leaves it false.
                attrValue.getViewModel().refreshUserCards()
                attrValue.initialized = true
            }

            3 -> {
                val queryCallback = androidScaleFactor as NotificationBar
                // A null shopProvider makes this a no-op, and any exception raised while
                // dismissing is swallowed.
                try {
                    val debugContext: BottomSheetDialogFragment? = queryCallback.shopProvider
                    debugContext?.dismiss()
                } catch (openLogin: Exception) {
                }
            }

            4 -> {
                val updater = androidScaleFactor as com.vk.push.core.remote.config.omicron.c_2
                val scheduler = updater.g
                val timetable: UpdateTimetable = scheduler.c
                val config: OmicronConfig = updater.c
                val interval = config.g
                val unit: TimeUnit = OmicronDataManager.UPDATE_TIME_UNIT
                // A new run is scheduled when the timetable reports an update is due, or whenever
                // the executor is not active even if none is due. That run is DispatchTask with
                // code 8, given config.g and OmicronDataManager.UPDATE_TIME_UNIT.
                val shouldUpdate = timetable.shouldUpdate(updater.d, interval, unit)
                val executor: ScheduledExecutor = scheduler.f
                if (shouldUpdate || !executor.isActive()) {
                    executor.schedule(DispatchTask(updater, 8), config.g, unit)
                }
            }

            5 -> {
                // The IdleHandler returns false, so the queue removes it after one call. The task
                // therefore runs once, the next time the calling thread's queue goes idle, and
                // that thread must have a Looper.
                val task = androidScaleFactor as () -> Any?
                Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler { task(); false })
            }

            6 -> {
                val activity = androidScaleFactor as Activity
                // A finishing activity is left alone.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // From API 28 recreate() is used directly. Lower levels try the reflective
                    // relaunch below and fall back to recreate().
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // Every level below 28 needs g_2.e or g_2.d to be non-null. API 26 and 27
                        // also need the reflected method in g_2.f, and only they invoke it.
                        val isApi26or27 = sdk == 26 || sdk == 27
                        val relaunchMethod: Method? = androidx.core.app.g_2.f
                        if ((!isApi26or27 || relaunchMethod != null) &&
                            (androidx.core.app.g_2.e != null || androidx.core.app.g_2.d != null)
                        ) {
                            try {
                                // Both reflected values must be non-null. Otherwise control drops
                                // out of this block to the plain recreate() at the end.
                                val token = androidx.core.app.g_2.c.get(activity)
                                val activityThread = if (token != null) androidx.core.app.g_2.b.get(activity) else null
                                if (token != null && activityThread != null) {
                                    val application: Application = activity.application
                                    val callbacks = androidx.core.app.f(activity)
                                    // The callbacks are registered before the relaunch. The
                                    // UiTaskRunnable with code 15 is posted in finally, so it is
                                    // queued whether the relaunch returns or throws.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler: Handler = androidx.core.app.g_2.g
                                    handler.post(UiTaskRunnable(14, callbacks, token))
                                    try {
                                        if (isApi26or27) {
                                            // The arguments are passed positionally and must match
                                            // the reflected method's parameters, or invoke throws.
                                            // That exception is swallowed by the outer catch, and
                                            // the plain recreate() then runs.
                                            relaunchMethod!!.invoke(
                                                activityThread,
                                                token, null, null, 0, false, null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        handler.post(UiTaskRunnable(15, application, callbacks))
                                    }
                                    // This return skips the fallback recreate() only when the
                                    // reflective path completed without throwing.
                                    return
                                }
                            } catch (e: Throwable) {
                            }
                        }
                        // Reached when any precondition fails or the reflective path throws, so a
                        // non-finishing activity below API 28 is still recreated.
                        activity.recreate()
                    }
                }
            }

            7 -> {
                val loader = androidScaleFactor as androidx.emoji2.text.s_2
                // loader.h is checked under the lock on loader.d. When it is null, the branch
                // returns before any font fetch.
                synchronized(loader.d) {
                    if (loader.h == null) {
                        return
                    }
                }
                try {
                    val fontInfo: androidx.core.provider.i_2 = loader.d()
                    val resultCode = fontInfo.e
                    if (resultCode == 2) {
                        synchronized(loader.d) {}
                    }
                    // Only result code 0 continues. Any other value, 2 included, throws into the
                    // catch below.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo: androidx.emoji2.text.w_2
                    try {
                        // Each Trace.beginSection is closed by its own finally, so the nested
                        // sections stay balanced even when mapping the file or building the repo
                        // throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context: Context = loader.a
                        val typeface: Typeface? = TypefaceCompat.createFromFontInfo(context, null, arrayOf(fontInfo), 0)
                        val buffer: MappedByteBuffer? = TypefaceCompatUtil.mmap(loader.a, null, fontInfo.a) as MappedByteBuffer?
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            repo = androidx.emoji2.text.w_2(typeface, androidx.emoji2.text.u_2.a(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The built repo is passed under the same lock. It is skipped if loader.h
                    // became null in the meantime.
                    synchronized(loader.d) {
                        loader.h?.A(repo)
                    }
                    loader.b()
                } catch (e: Throwable) {
                    // Every failure, including the result-code and file errors thrown above, goes
                    // to loader.h?.z under the lock. loader.b() runs on both the success and
                    // failure paths.
                    synchronized(loader.d) {
                        loader.h?.z(e)
                    }
                    loader.b()
                }
            }

            8 -> {
                val owner = androidScaleFactor as androidx.lifecycle.V_2
                val resumed = owner.d
                val registry = owner.j
                // ON_PAUSE is sent only when owner.d is 0, and owner.f is set first. ON_STOP also
                // needs owner.c to be 0 and owner.f set. It can therefore follow a pause from this
                // call or an earlier one, and within one call it always comes after the pause.
                if (resumed == 0) {
                    owner.f = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.c == 0 && owner.f) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.g = true
                }
            }

            9 -> (androidScaleFactor as ComponentActivity).invalidateOptionsMenu()
            10 -> {
                // ComponentActivity's fully-drawn executor keeps the pending runnable in mRunnable.
                val executor = androidScaleFactor
                // The field is cleared after the runnable runs, so a second call on the same
                // executor does nothing. If run() throws, the field keeps the runnable.
                val runnable = LibraryCalls.get(executor, "mRunnable") as Runnable?
                if (runnable != null) {
                    runnable.run()
                    LibraryCalls.set(executor, "mRunnable", null)
                }
            }

            // Codes 11, 12, 13 and 16 call private or synthetic library members by name. A member
            // that is absent fails only when the branch runs.
            11 -> LibraryCalls.callStatic(androidx.activity.FullyDrawnReporter::class.java, "reportRunnable\$lambda\$2", androidScaleFactor as androidx.activity.FullyDrawnReporter)
            12 -> LibraryCalls.call(androidScaleFactor as WorkInitializer, "lambda\$ensureContextsScheduled\$1")
            13 -> LibraryCalls.call(androidScaleFactor as CarouselLayoutManager, "refreshKeylineState")
            14 -> DateSelector.showKeyboardWithAutoHideBehavior(androidScaleFactor as EditText)
            15 -> (androidScaleFactor as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            16 -> LibraryCalls.call(androidScaleFactor as FirebaseInstallations, "lambda\$getId\$1")
            // Codes 17 and 18 only reset a boolean flag on their target.
            17 -> (androidScaleFactor as CardInputHelper).backPressedOnce = false
            18 -> (androidScaleFactor as InputWatcher).pending = false
            19 -> {
                val worker = androidScaleFactor as CoroutineWorker
                // The coroutine job is cancelled only when the worker's future was cancelled. A
                // running or completed future leaves the job alone.
                if ((LibraryCalls.get(worker, "future") as java.util.concurrent.Future<*>).isCancelled) {
                    (LibraryCalls.get(worker, "job") as kotlinx.coroutines.Job).cancel(null)
                }
            }

            // Code 20 is the only caller of runConstraintTrackingWork. The else branch also
            // handles the Job it registers under code 21.
            20 -> runConstraintTrackingWork()
            else -> (androidScaleFactor as Job).cancel(null)
        }
    }
}
