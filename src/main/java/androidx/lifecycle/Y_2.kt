package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The library's report fragment under its short name; a_2 reports an activity's lifecycle
 * events from the API 29 activity callbacks, as the library's own callbacks do.
 */
open class Y_2 : ReportFragment() {
    class a_2 : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
            W_2.a(activity, Lifecycle.Event.ON_CREATE)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPostStarted(activity: Activity) {
            W_2.a(activity, Lifecycle.Event.ON_START)
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPostResumed(activity: Activity) {
            W_2.a(activity, Lifecycle.Event.ON_RESUME)
        }

        override fun onActivityPrePaused(activity: Activity) {
            W_2.a(activity, Lifecycle.Event.ON_PAUSE)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityPreStopped(activity: Activity) {
            W_2.a(activity, Lifecycle.Event.ON_STOP)
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityPreDestroyed(activity: Activity) {
            W_2.a(activity, Lifecycle.Event.ON_DESTROY)
        }

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
