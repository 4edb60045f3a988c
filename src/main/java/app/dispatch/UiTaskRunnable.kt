/*
 * Runs one job per instance, chosen by kind, casting target and arg to the types that kind needs.
 * Kinds 2 and 4 to 8 are NFC polling loops that check the adapter, update a fragment and re-post
 * themselves on the Handler in arg every 500 ms. Kinds 3 and 5 launch a coroutine and re-post
 * after 5000 ms only when that fails. Kind 9 drains a LimitedDispatcher queue on one worker, and
 * the remaining kinds forward a single value or call to their target.
 */
package app.dispatch

import android.app.Application
import android.graphics.Typeface
import android.hardware.Camera
import android.os.Handler
import androidx.lifecycle.lifecycleScope
import androidx.work.Worker
import app.context.EmptyContext
import app.main.CardIssueCoroutine
import app.main.FastPayCloseCoroutine
import app.main.ReleaseViewsCoroutine
import app.main.TransportCardFragment
import app.main.SharedCardIssueFragment as VirtualCardIssueFragment
import app.ui.VirtualCardIssueWebFragment as BaseCardHolder
import app.ui.CardWebFragment as CardViewHolder
import app.ui.NfcCardFragment
import app.ui.NfcCardFragment2
import app.ui.TicketPayFragment
import app.ui.VirtualCardFragment
import app.ui.VirtualCardFragment2
import app.analytics2.AppUtils
import app.analytics2.MifareHelper
import com.google.zxing.Result
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import common.handleCoroutineException
import common.workId
import constraints.startConstraintTracking
import app.common.launch as AppCoroutine
import entry.FragmentComponentEntryPoint
import fonts.FontCallbackHolder
import java.util.concurrent.atomic.AtomicReference
import me.dm7.barcodescanner.zxing.ZXingScannerView
import androidx.paging.CombinedLoadStates as LoadStates
import push.token.PushTokenManager as LoadStatesHolder
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.ScanActivity
import scanner.CameraPreviewHolder
import scanner.CameraSession
import scanner.CameraWrapper
import threading.LimitedDispatcher
import app.compat.LibraryCalls
import androidx.biometric.BiometricPrompt

/**
 * target is mutable because kind 9 stores each next task in it; the other kinds only read it.
 */
class UiTaskRunnable(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
    @JvmField val arg: Any?
) : Runnable {

    /**
     * Takes arg first and maps it onto the primary order (kind, target, arg); marker is not
     * stored.
     */
    constructor(arg: Any?, kind: Int, target: Any?, marker: Boolean) : this(kind, target, arg)

    /**
     * Builds a kind 12 task whose target is an AtomicReference starting at null, so run delivers
     * nothing until a LoadStates is set in it.
     */
    constructor(loadStatesHolder: LoadStatesHolder) : this(12, AtomicReference<LoadStates?>(null), loadStatesHolder)

    override fun run() {
        when (kind) {
            0 -> {
                (arg as CallbackHost).deliver(target as PendingCallback)
            }
            1 -> {
                (arg as CallbackHost).deliver(target as FragmentComponentEntryPoint)
            }
            2 -> {
                // If reading the NFC state throws, the poll is retried in 500 ms without touching
                // the fragment.
                val enabled = try {
                    AppUtils.isNfcEnabled()
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 500L)
                    return
                }
                val frag = target as NfcCardFragment2

                // Failures inside the check are swallowed so that the re-post after the block
                // still happens.
                try {
                    // pendingNfcCheck is cleared when NFC turns off and set once when it turns on,
                    // so enableNfcForegroundDispatch and setState(0) run once per off-to-on
                    // change; while it stays on, nothing is repeated.
                    if (!enabled && frag.pendingNfcCheck) {
                        frag.pendingNfcCheck = false
                        frag.resetToDisabled()
                    } else if (AppUtils.isNfcEnabled() && !frag.pendingNfcCheck) {
                        try {
                            MifareHelper.enableNfcForegroundDispatch(frag.activity!!)
                        } catch (e: Exception) {
                        }

                        frag.pendingNfcCheck = true
                        frag.setState(0)
                    }
                } catch (e: Exception) {
                }

                (arg as Handler).postDelayed(this, 500L)
            }
            3 -> {
                // A failed parent cast or launch schedules another try after 5000 ms; a successful
                // launch ends the retries.
                try {
                    val parent = (target as BaseCardHolder).requireParentFragment() as VirtualCardIssueFragment
                    AppCoroutine(parent.lifecycleScope, block = CardIssueCoroutine(parent, null))
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 5000L)
                }
            }
            4 -> {
                val enabled = try {
                    AppUtils.isNfcEnabled()
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 500L)
                    return
                }
                val frag = target as NfcCardFragment

                try {
                    // Only the inner test acts. Example: enabled=false, checked=false makes the
                    // outer test true and the inner test false, so nothing changes; enabled=false,
                    // checked=true takes the else branch, clearing checked and calling resetState.
                    if (enabled && AppUtils.isNfcReady() || !frag.checked) {
                        if (AppUtils.isNfcEnabled() && AppUtils.isNfcReady() && !frag.checked) {
                            try {
                                MifareHelper.enableNfcForegroundDispatch(frag.activity!!)
                            } catch (e: Exception) {
                            }

                            frag.checked = true
                            frag.setState(0)
                        }
                    } else {
                        frag.checked = false
                        frag.resetState()
                    }
                } catch (e: Exception) {
                }

                (arg as Handler).postDelayed(this, 500L)
            }
            5 -> {
                val appVisible = try {
                    App.appVisible
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 5000L)
                    return
                }
                val frag = target as CardViewHolder

                // Both branches return after launching, so this kind re-posts only when the reads,
                // casts or launch throw.
                try {
                    if (appVisible) {
                        val host = frag.activity as FastPayActivity
                        AppCoroutine(host.lifecycleScope, block = FastPayCloseCoroutine(host, null))
                        return
                    }
                    val parentFragment = frag.requireParentFragment() as TransportCardFragment
                    AppCoroutine(parentFragment.lifecycleScope, block = ReleaseViewsCoroutine(parentFragment, null))
                    return
                } catch (e: Exception) {
                }

                (arg as Handler).postDelayed(this, 5000L)
            }
            6 -> {
                val enabled = try {
                    AppUtils.isNfcEnabled()
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 500L)
                    return
                }
                val f = target as TicketPayFragment

                try {
                    // Follows kind 4's transition logic, with wasActive as the flag and reader
                    // mode on NewMainActivity instead of foreground dispatch.
                    if (enabled && AppUtils.isNfcReady() || !f.wasActive) {
                        if (AppUtils.isNfcEnabled() && AppUtils.isNfcReady() && !f.wasActive) {
                            try {
                                (f.requireActivity() as NewMainActivity).enableReaderMode()
                            } catch (e: Exception) {
                            }

                            f.wasActive = true
                            f.updateNfcState(0)
                        }
                    } else {
                        f.wasActive = false
                        f.showNfcDisabled()
                    }
                } catch (e: Exception) {
                }

                (arg as Handler).postDelayed(this, 500L)
            }
            7 -> {
                val enabled = try {
                    AppUtils.isNfcEnabled()
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 500L)
                    return
                }
                val f = target as VirtualCardFragment

                try {
                    // Follows kind 4's transition logic, with searchStarted as the flag and
                    // showNfcUnavailable for the off state.
                    if (enabled && AppUtils.isNfcReady() || !f.searchStarted) {
                        if (AppUtils.isNfcEnabled() && AppUtils.isNfcReady() && !f.searchStarted) {
                            try {
                                MifareHelper.enableNfcForegroundDispatch(f.activity!!)
                            } catch (e: Exception) {
                            }

                            f.searchStarted = true
                            f.setNfcState(0)
                        }
                    } else {
                        f.searchStarted = false
                        f.showNfcUnavailable()
                    }
                } catch (e: Exception) {
                }

                (arg as Handler).postDelayed(this, 500L)
            }
            8 -> {
                val enabled = try {
                    AppUtils.isNfcEnabled()
                } catch (e: Exception) {
                    (arg as Handler).postDelayed(this, 500L)
                    return
                }
                val f = target as VirtualCardFragment2

                try {
                    // Follows kind 4's transition logic, with nfcReady as the flag and showNfcOff
                    // for the off state.
                    if (enabled && AppUtils.isNfcReady() || !f.nfcReady) {
                        if (AppUtils.isNfcEnabled() && AppUtils.isNfcReady() && !f.nfcReady) {
                            try {
                                MifareHelper.enableNfcForegroundDispatch(f.activity!!)
                            } catch (e: Exception) {
                            }

                            f.nfcReady = true
                            f.setNfcState(0)
                        }
                    } else {
                        f.nfcReady = false
                        f.showNfcOff()
                    }
                } catch (e: Exception) {
                }

                (arg as Handler).postDelayed(this, 500L)
            }
            9 -> {
                // count is local, so a redispatched run starts again from 0.
                var count = 0

                while (true) {
                    try {
                        (target as Runnable).run()
                    } catch (throwable: Throwable) {
                        // A failing task is reported with EmptyContext and does not stop the loop.
                        handleCoroutineException(EmptyContext, throwable)
                    }

                    val limited = arg as LimitedDispatcher
                    // A null from takeRunnable ends this worker; otherwise the next task replaces
                    // target before the yield check.
                    val task = limited.takeRunnable() ?: return
                    target = task

                    // After 16 tasks in a row, hand the worker back to the dispatcher if it wants it
                    if (++count < 16) {
                        continue
                    }
                    val dispatcher = limited.dispatcher
                    // Trace: after the 16th task runs and the 17th is taken, count is 16, so this
                    // check runs for the first time. count is not reset, so each later task
                    // repeats the check. When a dispatch is needed, this runnable re-enters
                    // through dispatch with the 17th task already in target.
                    if (dispatcher.isDispatchNeeded(limited)) {
                        dispatcher.dispatch(limited, this)
                        return
                    }
                }
            }
            10 -> {
                val session = arg as CameraSession
                val scannerView = (session.holder as CameraPreviewHolder).scannerView
                // A null camera passes null to setupCameraPreview instead of a wrapper.
                val camera = target as Camera?
                scannerView.setupCameraPreview(if (camera != null) CameraWrapper(camera, session.cameraId) else null)
            }
            11 -> {
                val source = arg as ZXingScannerView

                // The handler is read through LibraryCalls before setResultHandler(null) replaces
                // it, so the result can still be delivered after detaching; if no handler was set,
                // the result is dropped.
                val rawResultHandler = LibraryCalls.get(source, "mResultHandler")
                source.setResultHandler(null)
                source.stopCameraPreview()
                if (rawResultHandler != null) {
                    (rawResultHandler as ScanActivity).handleResult(target as Result)
                }
            }
            12 -> {
                // Nothing is delivered while the reference is still null; otherwise each listener
                // in listeners receives the same state, in iteration order.
                val state = (target as AtomicReference<*>).get() as LoadStates?
                if (state != null) {
                    val iterator = (arg as LoadStatesHolder).listeners.iterator()
                    while (iterator.hasNext()) {
                        (iterator.next() as (LoadStates) -> Unit).invoke(state)
                    }
                }
            }
            13 -> {
                (arg as androidx.biometric.o_2).publish(target as BiometricPrompt.AuthenticationResult)
            }
            14 -> {
                (target as androidx.core.app.f).c = arg
            }
            15 -> {
                (target as Application).unregisterActivityLifecycleCallbacks(arg as androidx.core.app.f)
            }
            16 -> {
                try {
                    // g_2.d is checked first; when it is null, the call goes through g_2.e with
                    // three arguments and no reason text.
                    val performStop = androidx.core.app.g_2.d
                    if (performStop != null) {
                        performStop.invoke(target, arg, false, "AppCompat recreation")
                    } else {
                        androidx.core.app.g_2.e.invoke(target, arg, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a plain "Unable to stop" failure is passed on
                    if (e.javaClass == RuntimeException::class.java &&
                        e.message?.startsWith("Unable to stop") == true
                    ) {
                        // A subclass of RuntimeException fails the exact class check and is
                        // dropped even with a matching message, as is every other Throwable.
                        throw e
                    }
                } catch (e: Throwable) {
                }
            }
            // Nothing happens when the holder's callback is null.
            17 -> {
                (target as FontCallbackHolder).callback?.onFontRetrieved(arg as Typeface)
            }
            18 -> {
                (target as androidx.core.util.Consumer<Any?>).accept(arg)
            }
            19 -> {
                val foregroundDispatcher = arg as androidx.work.impl.foreground.a_2
                val workSpec = foregroundDispatcher.c.processor.getRunningWorkSpec(target as String)
                // Only a running spec with constraints is tracked; an unknown id or a spec without
                // constraints is ignored.
                if (workSpec != null && workSpec.hasConstraints()) {
                    // The spec and the job returned by startConstraintTracking are stored under
                    // the same workId(workSpec) key, inside one lock on foregroundDispatcher.f.
                    synchronized(foregroundDispatcher.f) {
                        foregroundDispatcher.j[workId(workSpec)] = workSpec
                        val job = startConstraintTracking(
                            foregroundDispatcher.p,
                            workSpec,
                            (foregroundDispatcher.d as TaskExecutor).taskCoroutineDispatcher,
                            foregroundDispatcher
                        )
                        foregroundDispatcher.o[workId(workSpec)] = job
                    }
                }
            }
            else -> {
                // Every kind not listed above lands here. A getForegroundInfo failure, including
                // an Error, is passed to future.setException instead of propagating.
                val future = target as androidx.work.impl.utils.futures.SettableFuture<androidx.work.ForegroundInfo>
                try {
                    future.set((arg as Worker).getForegroundInfo())
                } catch (exception: Throwable) {
                    future.setException(exception)
                }
            }
        }
    }
}
