/*
 * Packs many small actions into one callable whose integer kind picks what invoke does with two
 * untyped operands, each cast to the type that action expects. The actions include building a
 * store's file source, a shared value flow or a preferences file path, reporting completion,
 * unbinding a service, finishing a job, choosing a view model factory and dropping a tracker
 * listener. Kind 9 stores a metrics event and does the client's one-time setup first. An operand
 * that does not match its kind fails at the cast.
 */
package filedatastore.internal

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.ServiceConnection
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import binding.ServiceBinder
import callbacks.ClientAction
import com.vk.push.common.Logger
import com.vk.push.core.filedatastore.FileDataSource
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.filedatastore.flow.FlowableFileDataStoreImpl
import com.vk.push.core.ipc.BaseIPCClient
import completion.CompletionCallback
import completion.CompletionRelay
import completion.ResultEmitter
import constraints.TrackerController
import constraints.TrackerListener
import dispatch.DispatcherLock
import dispatch.TaskDispatcher
import dispatch.TaskDispatchers
import errors.MetricsStorageException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import metrics.MetricsCallback
import metrics.MetricsClient
import metrics.MetricsDatabase
import metrics.StorageLayer
import preferences.PreferencesStoreDelegate
import reactive.subscribeWith
import ru.rustore.sdk.metrics.MetricsEvent
import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService
import tasks.CallableSource
import tasks.SourceObserver
import tasks.SubscribeOnSource
import ui.ViewModelHost
import valueflow.SubscriptionCountAction
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.minutes

/**
 * A shared zero-argument function: [kind] selects the action that [invoke] performs on [first] and [second].
 */
@Suppress("UNCHECKED_CAST")
class DispatchFunction(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    /**
     * Fixes kind 8, so invoke runs block and passes its result or error to emitter.
     */
    constructor(emitter: ResultEmitter, block: () -> Any?) : this(8, emitter, block)

    /**
     * Kind 9, with a MetricsClient in first and a MetricsEvent in second. The initialized flag is
     * set only after setup ends, so an exception during setup leaves it false and the next call
     * repeats setup.
     */
    private fun sendMetricsEvent() {
        val client = first as MetricsClient
        if (!client.initialized) {
            val source = CallableSource(ClientAction(client, 28))
            // The dispatcher holders are touched before the background dispatcher is read.
            TaskDispatchers.mainDispatcher
            synchronized(DispatcherLock.lock) {}
            val dispatcher = TaskDispatchers.backgroundDispatcher.value as TaskDispatcher
            subscribeWith(SubscribeOnSource(source, dispatcher), MetricsCallback(client, 0), MetricsCallback(client, 1))
            val context = client.config.context
            val jobScheduler: JobScheduler = context.getSystemService(JobScheduler::class.java)
            // The periodic sending job is scheduled only when it is not pending yet.
            if (jobScheduler.allPendingJobs.none { it.id == 88123556 }) {
                val componentName = ComponentName(context, SendMetricsEventJobService::class.java)
                // Using the same id for the pending check and the new job keeps the job from being
                // scheduled twice.
                val builder = JobInfo.Builder(88123556, componentName)
                // The period is 1440 minutes, one day, in milliseconds; setPersisted asks the
                // scheduler to keep the job across reboots.
                jobScheduler.schedule(builder.setPeriodic(1440.minutes.inWholeMilliseconds).setPersisted(true).build())
            }
            client.initialized = true
        }
        val storage = client.storage.delegate as StorageLayer
        val event = second as MetricsEvent
        // A fresh UUID keys each row, so two equal events still become two rows; the same value
        // appears in the error message.
        val uuid = UUID.randomUUID().toString()
        // The row stores the UTF-8 bytes of the string the helper returns for the event.
        val bytes = androidx.emoji2.text.c_2.e(event).toByteArray(Charsets.UTF_8)
        val database = (storage.delegate as MetricsDatabase).database
        val values = ContentValues()
        values.put("uuid", uuid)
        values.put("metrics_event", bytes)
        // Any throwable inside the transaction is rethrown wrapped in MetricsStorageException, and
        // endTransaction runs whether or not the insert succeeded.
        val insertedRow = try {
            database.value.beginTransactionNonExclusive()
            val row = database.value.insert("metrics_event_table", null, values)
            database.value.setTransactionSuccessful()
            row
        } catch (e: Throwable) {
            throw MetricsStorageException(e)
        } finally {
            database.value.endTransaction()
        }
        // A row id of -1 is treated as a failed insert even though nothing was thrown.
        if (insertedRow == -1L) {
            throw MetricsStorageException("Saving error MetricsEventUuid(value=$uuid)", null)
        }
    }

    /**
     * Kinds 0 to 3 and 11 return the object they build; the rest return Unit, and any kind outside
     * 0 to 11 takes the tracker branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Using applicationContext keeps the source from holding a shorter-lived Context such
            // as an Activity.
            val applicationContext = (first as Context).applicationContext
            val store = second as JsonSerializableFileDataStoreImpl<*>
            FileDataSource(applicationContext, store.a_3 + ".json", store.scope)
        }
        1 -> {
            // replay = 1 lets a collector that arrives late still get the latest value.
            val valueFlow = MutableSharedFlow<Any?>(replay = 1)
            val store = second as FlowableFileDataStoreImpl<*>
            // The count becomes a has-collectors flag and repeats are dropped, so counts 0, 1, 2,
            // 1, 0 reach the action as false, true, false; the collection ends when the scope in
            // first is cancelled.
            valueFlow.subscriptionCount
                .map { count -> count > 0 }
                .distinctUntilChanged()
                .onEach(SubscriptionCountAction(valueFlow, store, null) as suspend (Boolean) -> Unit)
                .launchIn(first as CoroutineScope)
            valueFlow
        }
        2 -> {
            val applicationContext = first as Context
            val name = (second as PreferencesStoreDelegate).name
            // For a delegate named settings the file is
            // filesDir/datastore/settings.preferences_pb.
            val fileName = "$name.preferences_pb"
            File(applicationContext.applicationContext.filesDir, "datastore/$fileName")
        }
        3 -> {
            val logTag = (second as BaseIPCClient).logTag
            (first as Logger).createLogger(logTag)
        }
        4 -> {
            ((first as SubscribeOnSource).upstream as CallableSource).subscribe(second as SourceObserver)
            Unit
        }
        5 -> {
            // The ref is read when invoke runs, so it unbinds whatever connection was stored after
            // this function was created.
            val connection = (second as Ref.ObjectRef<*>).element as ServiceConnection
            ServiceBinder.unbind(first as Context, connection)
            Unit
        }
        6 -> {
            (first as CompletionCallback).onComplete(second as Throwable?)
            Unit
        }
        7 -> {
            (first as CompletionRelay).callback.onComplete(second as Throwable?)
            Unit
        }
        8 -> {
            val emitter = first as ResultEmitter
            try {
                // onSuccess is inside the try, so an exception it throws is also reported through
                // onError.
                emitter.onSuccess((second as () -> Any?).invoke())
            } catch (e: Throwable) {
                emitter.onError(e)
            }
            Unit
        }
        9 -> sendMetricsEvent()
        10 -> {
            val service = first as SendMetricsEventJobService
            val params = second as JobParameters
            if (!service.f_2) {
                // wantsReschedule is false, so the scheduler does not retry this run.
                service.jobFinished(params, false)
            }
            Unit
        }
        11 -> {
            // Reading value resolves the Lazy if it has not been resolved yet; the owner's factory
            // wins and the host's is the fallback.
            val owner = (second as Lazy<*>).value as ViewModelStoreOwner
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: (first as ViewModelHost).defaultViewModelProviderFactory
        }
        else -> {
            val tracker = (first as TrackerController).tracker
            val listener = second as TrackerListener
            synchronized(tracker.lock) {
                // Tracking stops only if this call removed the listener and it was the last one;
                // removing an absent listener changes nothing.
                if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                    tracker.stopTracking()
                }
            }
            Unit
        }
    }
}
