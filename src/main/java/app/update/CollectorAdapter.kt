/*
 * Routes values from several flows through one FlowCollector, where the integer kind picks the
 * handling: reporting device-id errors, forwarding to a channel or receiver, turning app-update
 * install states into tracking events and UI changes, or re-emitting into a LiveData scope. Each
 * emit casts both target and value to the types its branch expects, so the kind given at
 * construction must match both. The install-state branch first records tracking, then walks every
 * registered holder and updates its fragment by install status.
 */
package app.update

import android.view.View
import analytics.EventSender
import app.analytics2.Logger2
import app.analytics2.AppUtils as Loggers
import kotlinx.coroutines.flow.FlowCollector
import app.main.AppUpdateCallback
import app.main.PollingTask
import appupdate.AppUpdateEvent
import appupdate.InstallStateDispatcher as ViewModelLazy
import androidx.lifecycle.LiveDataScope
import a.CoroutineLauncher
import channels.CancelSignal
import channels.FragmentComponentEntryPoint
import channels.ValueReceiver
import worker.CardWorker
import worker.MenuFactoryLambda
import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.data.repository.IssueKey
import com.vk.push.core.deviceid.CollectDeviceIdErrorsUseCase
import ru.cyvezo.transport.activity.NewMainActivity
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState

/**
 * Flow collector shared by several flows; [kind] selects what is done with each value.
 */
class CollectorAdapter(
    val target: Any?,
    val kind: Int
) : FlowCollector<Any?> {

    /**
     * Secondary constructor fixes kind 1, so each value is sent to the given channel.
     */
    constructor(channel: FragmentComponentEntryPoint) : this(channel, 1)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // A mismatch between kind, target type and value type only shows up here, as a
        // ClassCastException at the branch's cast.
        when (kind) {
            0 -> {
                val err = value as DeviceIdRepository.DeviceIdError
                val uc = target as CollectDeviceIdErrorsUseCase
                // The error's exception is reported as non-fatal under the device-id issue key and
                // is not rethrown, so collection continues.
                uc.b.nonFatalReport(err.exception, IssueKey.DEVICE_ID_ERROR)
            }
            1 -> {
                (target as FragmentComponentEntryPoint).send(value)
            }
            2 -> emitToChannel(target as CardWorker, value as MenuFactoryLambda)
            // The value must be Unit, and anything else fails the cast.
            3 -> {
                (target as ValueReceiver).accept(value as Unit)
            }
            4 -> {
                val state = value as InstallState
                val d = target as ViewModelLazy
                // === tracking ===
                val opt = d.options
                // Tracking needs the stored options for the update type; with null options no
                // event is sent, but the holder handling below still runs.
                if (opt != null) {
                    val type = opt.appUpdateType
                    when (state.installStatus) {
                        1 -> {
                            val evt = AppUpdateEvent("updateStart.downloaded", d.tracker.describeType(type))
                            EventSender.send(d.tracker.context, d.tracker.context.packageName, evt)
                        }
                        3 -> {
                            d.tracker.logInstallError(type, state.installErrorCode.toString())
                        }
                    }
                }

                // Status 3 clears the options after the error is logged above, so later states
                // skip tracking until options are set again.
                if (state.installStatus == 3) {
                    d.options = null
                }
                // === end tracking ===

                val handlerList = d.holders
                // Every holder receives the same state; with an empty list only tracking happens.
                for (holder in handlerList) {

                    val handler = holder.handler
                    val fragment = holder.delegate

                    when (state.installStatus) {

                        2 -> {
                            Logger2.log(
                                Loggers.logger,
                                "UPDATE APP",
                                "DOWNLOADING ${state.bytesDownloaded}/${state.totalBytesToDownload}"
                            )
                            fragment.dotsFront.visibility = View.VISIBLE
                            fragment.dotsBack.visibility = View.VISIBLE
                            fragment.saveUpdatePrefs()
                        }

                        4,
                        6 -> {
                            Logger2.log(Loggers.logger, "UPDATE APP", "CANCELED /  INSTALLED")
                            fragment.dotsFront.visibility = View.VISIBLE
                            fragment.dotsBack.visibility = View.VISIBLE
                            // The flag makes this block run once per fragment even if status 4 or
                            // 6 arrives repeatedly.
                            if (!fragment.updateFallbackDone) {
                                fragment.saveUpdatePrefs()
                                fragment.updateFallbackDone = true

                                // The activity lookup and cast can throw, and any exception is
                                // swallowed so the collector keeps running.
                                try {
                                    val act = fragment.requireActivity() as NewMainActivity
                                    // completeUpdate is called only while the splash is visible.
                                    if (act.isSplashVisible()) {
                                        fragment.appUpdateManager.completeUpdate()
                                    }
                                } catch (_: Exception) {
                                }
                            }
                        }

                        // Only logged; the dots and prefs are left unchanged.
                        5 -> {
                            Logger2.log(Loggers.logger, "UPDATE APP", "DOWNLOADING ERROR")
                        }

                        1,
                        11 -> {
                            fragment.saveUpdatePrefs()

                            // Posts a PollingTask to run 15000 ms later on this holder's handler;
                            // each status 1 or 11 emission posts another one.
                            val w = PollingTask(fragment, 2)
                            handler.postDelayed(w, 15000)

                            // Requests completion with update type 0 through the second update
                            // manager, and the result goes to an AppUpdateCallback built with 5.
                            fragment.appUpdateManagerRustore
                                .completeUpdate(
                                    AppUpdateOptions.Builder()
                                        .appUpdateType(0)
                                        .build()
                                )
                                .addListener(null, AppUpdateCallback(fragment, 5))
                        }
                    }
                }
            }
            else -> {
                // Any kind other than 0 to 4 re-emits the value unchanged into the LiveData scope.
                val frag = target as LiveDataScope<Any?>
                frag.emit(value)
            }
        }
    }

    /** Sends [value] to the worker's channel; a [CancelSignal] from the send is ignored. */
    suspend fun emitToChannel(component: CardWorker, value: MenuFactoryLambda) {
        // Exceptions other than CancelSignal propagate to whoever collects the flow.
        try {
            component.channel.send(value)
        } catch (_: CancelSignal) {
        }
    }
}
