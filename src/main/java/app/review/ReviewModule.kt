/*
 * Holds an Android context and a set of dependency slots typed as Any, which three constructors
 * fill in different ways. The first constructor stores ready-made WorkManager collaborators
 * directly. The other two store Lazy wrappers whose factories read other slots of this same
 * module, so those slots are resolved on first access. A caller must know which constructor built
 * an instance before casting a slot to Lazy or to a concrete type. The companion keeps two
 * volatile nullable references, instance and mockInstance.
 */
package app.review

import android.content.Context
import androidx.work.impl.WorkDatabase
import androidx.work.impl.Processor as h_2
import androidx.work.Configuration as ResultListener
import androidx.work.impl.utils.taskexecutor.TaskExecutor as ProcessorHelper
import androidx.work.impl.constraints.trackers.Trackers as WorkInfoHolder
import appupdate.ModuleFactory
import push.token.PushTokenManager
import java.io.Serializable

class ReviewModule {

    var lazyWorkManager: Any

    val context: Context
    val overrides: Any

    val lazyStorage: Any
    val lazyAnalytics: Any
    val lazyNetwork: Any

    val lazyScheduler: Any
    val serializableConfig: Serializable

    constructor(
        context: Context,
        resultListener: ResultListener,
        analyticsFactory: ProcessorHelper,
        networkFactory: h_2,
        workDatabase: WorkDatabase,
        workInfoHolder: WorkInfoHolder,
        entries: ArrayList<*>
    ) {
        // PushTokenManager(11) is built eagerly here, while the other two constructors store a
        // Lazy in this slot.
        this.lazyWorkManager = PushTokenManager(11)
        // Only this constructor converts to the application context; the other two keep the
        // context exactly as passed.
        this.context = context.applicationContext
        this.lazyStorage = analyticsFactory
        this.overrides = networkFactory
        this.lazyAnalytics = resultListener
        this.lazyNetwork = workDatabase
        this.lazyScheduler = workInfoHolder
        this.serializableConfig = entries
    }

    constructor(context: Context) {
        this.context = context
        lazyStorage = lazy(ComponentFactory.DEFAULT_FACTORY)
        lazyAnalytics = lazy(ModuleFactory(this, 1))
        lazyNetwork = lazy(ModuleFactory(this, 0))
        lazyScheduler = lazy(ModuleFactory(this, 2))
        // The cast relies on the Lazy returned by lazy() also being Serializable; if it were not,
        // this line would throw ClassCastException.
        serializableConfig = lazy(ComponentFactory.ANALYTICS_FACTORY) as Serializable
        lazyWorkManager = lazy(ModuleFactory(this, 3))
        overrides = lazy(ModuleFactory(this, 4))
    }

    constructor(
        context: Context,
        overrides: Map<*, *>
    ) {
        this.context = context
        this.overrides = overrides
        lazyStorage = lazy(ComponentFactory.CONTEXT_FACTORY)
        // ServiceFactory cases 1 and 2 read lazyNetwork, lazyWorkManager, lazyScheduler and
        // serializableConfig from this object, so all of them must be set before any value is
        // requested. The order of assignment here does not matter, because nothing is evaluated
        // yet.
        lazyAnalytics = lazy(ServiceFactory(this, 1))
        lazyNetwork = lazy(ServiceFactory(this, 2))
        lazyScheduler = lazy(ComponentFactory.DATABASE_FACTORY)
        serializableConfig = lazy(ServiceFactory(this, 0)) as Serializable
        lazyWorkManager = lazy(ServiceFactory(this, 3))
    }

    companion object {

        @Volatile
        var instance: ReviewModule? = null

        @Volatile
        var mockInstance: ReviewModule? = null
    }
}
