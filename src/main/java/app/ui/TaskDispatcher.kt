/*
 * Adapts one object to many single-method callback interfaces: target is the object each callback
 * acts on, and variant picks the branch where one method serves several target types. Each branch
 * casts target to the type it needs, so target and variant must match the interface method that
 * will be called; otherwise a ClassCastException is thrown at call time. The two fields are fixed
 * at construction and are the only state, and no method depends on another having run first.
 */
package app.ui

import android.content.ClipData
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.view.accessibility.AccessibilityViewCommand as ViewCommand
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments as ViewCommandArguments
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.compat.LibraryCalls
import app.crash.CrashReporter
import app.crash.ErrorWrapper
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback as ClientConfig
import app.client.ClientFactory
import app.client.ClientParams
import app.client.Client
import app.db.ClientImpl
import app.main.AppUpdateHandler
import com.google.android.play.core.appupdate.AppUpdateInfo
import app.tasks.CompleteListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.vk.push.common.Logger
import com.vk.push.core.feature.FeatureManagerImpl
import com.vk.push.core.remote.config.omicron.Data
import com.vk.push.core.remote.config.omicron.DataId
import com.vk.push.core.remote.config.omicron.Omicron
import com.vk.push.core.remote.config.omicron.c_2
import com.vk.push.core.remote.config.omicron.deviceid.DeviceIdProvider
import com.vk.push.core.remote.config.omicron.retriever.DataQuery
import com.vk.push.core.remote.config.omicron.retriever.DataRetriever
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus
import com.vk.push.core.remote.config.omicron.scheduler.ScheduledExecutor
import com.vk.push.core.remote.config.omicron.segment.SegmentsProvider
import com.vk.push.core.remote.config.omicron.storage.DataStorage
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import okhttp3.logging.HttpLoggingInterceptor
import ru.cyvezo.transport.R

// Both execute() members differ only in their JVM return type.
@Suppress("CONFLICTING_OVERLOADS", "RETURN_TYPE_MISMATCH_ON_INHERITANCE", "RETURN_TYPE_MISMATCH_ON_OVERRIDE")
class TaskDispatcher(val target: Any, val variant: Int) : OnSuccessListener<Any?>, SwipeRefreshLayout.OnRefreshListener, TabLayoutMediator.TabConfigurationStrategy, DeviceIdProvider, HttpLoggingInterceptor.Logger, SegmentsProvider, ScheduledExecutor.ScheduledTask, CompleteListener, ClientFactory, SynchronizationGuard.CriticalSection<Any?>, ViewCommand, CanvasCompat.CanvasOperation {
    /**
     * Stores the Future as target with variant 13; no when in this class has a branch for 13, so
     * every variant-switched method takes its else path.
     */
    constructor(future: Future<*>) : this(future ,13){
        CrashReporter
    }

    /**
     * A fragment flag guards the reload: when false it is set and the adapter refreshes; when
     * already true only the spinner is stopped, so a second pull starts no second reload. Variant
     * 1 uses NewsListFragment, others CardsListFragment with isListEmpty as the flag.
     */
    override fun onRefresh() {
        when (variant) {
            1 -> {
                val fragment = target as NewsListFragment
                if (!fragment.isRefreshing) {
                    fragment.isRefreshing = true
                    fragment.adapter.refresh()
                } else {
                    fragment.swipeRefreshLayout.isRefreshing = false
                }
            }

            else -> {
                val fragment = target as CardsListFragment
                if (!fragment.isListEmpty) {
                    fragment.isListEmpty = true
                    fragment.adapter.refresh()
                } else {
                    fragment.swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    /**
     * Builds a ClientImpl from target as the Context plus the name and callback in params; a null
     * or empty name, e.g. "", throws before anything is created.
     */
    override fun create(params: ClientParams): Client {
        val context = target as Context
        val callback: ClientConfig = params.callback
        val databaseName = params.name
        if (databaseName == null || databaseName.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }

        return ClientImpl(context, databaseName, callback, true, true)
    }

    fun commitContent(inputContentInfo: androidx.core.view.inputmethod.InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        var opts = opts
        val sdkInt: Int = Build.VERSION.SDK_INT
        var committed = false
        // On API 25+ with bit 1 of flags set, permission is requested first; if that throws, false
        // is returned and nothing is sent.
        if (sdkInt >= 25 && 0 != (flags and 1)) {
            try {
                inputContentInfo.requestPermission()
            } catch (exception: Exception) {
                return committed
            }
            val contentInfo = inputContentInfo.unwrap() as Parcelable
            // Copies opts, or starts an empty Bundle, so the caller's bundle is not changed when
            // the content info is added.
            opts = if (opts == null) Bundle() else Bundle(opts)
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }
        val content: androidx.core.view.inputmethod.InputContentInfoCompat = inputContentInfo
        val clip = ClipData(content.description, ClipData.Item(content.contentUri))

        // The builder takes the platform one on API 31+, the compat one below; both carry the
        // same clip and source value 2 (SOURCE_INPUT_METHOD).
        val builder = androidx.core.view.ContentInfoCompat.Builder(clip, 2)
        builder.setLinkUri(content.linkUri)
        builder.setExtras(opts)
        val payload: androidx.core.view.ContentInfoCompat = builder.build()
        // performReceiveContent returns the part of the payload nobody handled, so null means all
        // of it was taken and committed becomes true; any leftover keeps false.
        val remaining = androidx.core.view.ViewCompat.performReceiveContent(target as AppCompatEditText, payload)
        if (remaining == null) {
            committed = true
        }
        return committed
    }

    /**
     * Variants 14 to 16 call the EventStore, ClientHealthMetricsStore or Uploader target; any
     * other variant treats target as a WorkInitializer. The value of the chosen call is returned.
     */
    override fun execute(): Any? {
        return when (variant) {
            14 -> (target as EventStore).cleanUp()
            15 -> (target as ClientHealthMetricsStore).loadClientMetrics()
            16 -> LibraryCalls.call(target as Uploader, "lambda\$logAndUpdateState\$6")
            else -> LibraryCalls.call(target as WorkInitializer, "lambda\$ensureContextsScheduled\$0")
        }
    }

    /**
     * Ignores variant and returns getDeviceIdBlocking() on field e of the FeatureManagerImpl
     * target.
     */
    override fun getDeviceId(): String {
        return (target as FeatureManagerImpl).e.getDeviceIdBlocking()
    }

    /**
     * While a.b of the Omicron target is still null, this throws IllegalStateException instead of
     * returning an empty map.
     */
    override fun getSegments(): Map<String, String> {
        val data = (target as Omicron).a.b ?: throw IllegalStateException("init() must be called before any access to logic")
        return data.segments
    }

    /**
     * target is a Kotlin Lazy; the first log reads value and runs its initializer, later messages
     * reuse that Logger.
     */
    override fun log(message: String) {
        val logger = (target as Lazy<*>).value as Logger
        logger.info(message)
    }

    /**
     * Variant 10 only counts down the latch and drops e; every other variant wraps e in
     * ErrorWrapper and reports it, also when e is null.
     */
    override fun onComplete(e: Throwable?) {
        when (variant) {
            10 -> (target as CountDownLatch).countDown()
            else -> CrashReporter.report(ErrorWrapper(e))
        }
    }

    /**
     * Both variants give the new-card dot when the adapter key at position i is "new", else the
     * regular dot; variant 3 reads VirtualCardFragment, the rest VirtualCardFragment2.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
        when (variant) {
            3 -> {
                val fragment = target as VirtualCardFragment
                Logger2.log(AppUtils, "TAB", i.toString())
                try {
                    if (fragment.virtualCardAdapter.getCardKey(i) == "new") {
                        tab.view.setBackgroundResource(R.drawable.virtual_card_dot_new)
                    } else {
                        tab.view.setBackgroundResource(R.drawable.virtual_card_dot)
                    }
                } catch (f: Exception) {
                    // A failing key lookup still yields the regular dot, so it does not abort tab
                    // setup.
                    tab.view.setBackgroundResource(R.drawable.virtual_card_dot)
                }
            }
            else -> {
                val fragment = target as VirtualCardFragment2
                Logger2.log(AppUtils, "TAB", i.toString())
                try {
                    if (fragment.virtualCardAdapter.getCardKey(i) == "new") {
                        tab.view.setBackgroundResource(R.drawable.virtual_card_dot_new)
                    } else {
                        tab.view.setBackgroundResource(R.drawable.virtual_card_dot)
                    }
                } catch (f: Exception) {
                    tab.view.setBackgroundResource(R.drawable.virtual_card_dot)
                }
            }
        }
    }

    /**
     * Variants 0 and 21 pass the raw result to MultiActionCallback; all others cast it to
     * AppUpdateInfo, so a null or other-typed result throws there.
     */
    override fun onSuccess(result: Any?) {
        when (variant) {
            0 -> (target as MultiActionCallback).invoke(result)
            21 -> (target as MultiActionCallback).invoke(result)
            22 -> (target as AppUpdateHandler).invoke(result as AppUpdateInfo)
            else -> {
                (target as AppUpdateHandler).invoke(result as AppUpdateInfo)
            }
        }
    }

    /**
     * Ignores both arguments; the returned Boolean tells the accessibility framework whether the
     * drag handle handled the action.
     */
    override fun perform(view: View, action: ViewCommandArguments?): Boolean {
        return LibraryCalls.call(target as BottomSheetDragHandleView, "expandOrCollapseBottomSheetIfPossible") as Boolean
    }

    /**
     * Variant 19 passes the canvas to the MaskableFrameLayout lambda, any other variant to the
     * NavigationView one.
     */
    override fun run(canvas: Canvas) {
        when (variant) {
            19 -> LibraryCalls.call(target as MaskableFrameLayout, "lambda\$dispatchDraw\$1", canvas)
            else -> LibraryCalls.call(target as NavigationView, "lambda\$dispatchDraw\$0", canvas)
        }
    }

    /**
     * Refreshes one data entry: what is cached for task.d picks the query, the retriever fetches,
     * and the status decides what is stored and returned.
     */
    override fun executeTask(): ScheduledExecutor.TaskResult {
        val task = target as c_2
        val result: ScheduledExecutor.TaskResult
        val dependencies = task.g
        val storage: DataStorage = dependencies.dataStorage
        val dataId: DataId = task.d
        val cachedData: Data? = storage.getData(dataId)
        // With nothing cached the query comes from task.a(); with a cached value, from
        // task.b(cachedData).
        val query: DataQuery = if (cachedData == null) {
            task.a()
        } else {
            task.b(cachedData)
        }

        val retriever: DataRetriever = dependencies.dataRetriever
        val retrievalStatus: RetrievalStatus = retriever.retrieve(dataId, query)
        when (retrievalStatus) {
            // Order on SUCCESS: storage write, then task.a set, then onCacheUpdated, then the
            // update date.
            RetrievalStatus.SUCCESS -> {
                storage.putData(dataId, retriever.getData())
                val retrievedData = retriever.getData()
                task.a.set(retrievedData)
                task.c.f.onCacheUpdated(dataId)
                val currentTimestamp: Date = dependencies.dateProvider.getCurrentDate()
                dependencies.updateDateStorage.setUpdateDate(dataId, currentTimestamp)
                result = ScheduledExecutor.TaskResult.SUCCESS
            }
            // NOT_MODIFIED keeps the cached data but still stamps the current date and counts as
            // SUCCESS.
            RetrievalStatus.NOT_MODIFIED -> {
                val currentTimestamp: Date = dependencies.dateProvider.getCurrentDate()
                dependencies.updateDateStorage.setUpdateDate(dataId, currentTimestamp)
                result = ScheduledExecutor.TaskResult.SUCCESS
            }
            else -> {
                result = ScheduledExecutor.TaskResult.FAIL
            }
        }
        return result
    }
}
