/*
 * Forwards lifecycle events to activities and installs the fragment that reports them. The
 * fragment is added at most once per activity because it is looked up by a fixed tag.
 */
package androidx.lifecycle

import android.app.Activity
import android.app.FragmentManager
import android.os.Build

abstract class W_2 {
    companion object {
        /**
         * The event is forwarded only when the activity's lifecycle is an LifecycleRegistry. Other activities
         * are ignored.
         */
        @JvmStatic
        fun a(
            activity: Activity,
            event: Lifecycle.Event,
        ) {
            if (activity is LifecycleOwner) {
                val lifecycle: Lifecycle = activity.lifecycle
                if (lifecycle is LifecycleRegistry) {
                    lifecycle.handleLifecycleEvent(event)
                }
            }
        }

        @JvmStatic
        fun b(
            activity: Activity,
        ) {
            // On API 29 and above, activity lifecycle callbacks are registered as well as the
            // fragment.
            if (Build.VERSION.SDK_INT >= 29) {
                activity.registerActivityLifecycleCallbacks(Y_2.a_2())
            }
            val fragmentManager: FragmentManager = activity.getFragmentManager()

            // Adding only when the tag is absent avoids duplicate reporters.
            // executePendingTransactions makes the fragment attach right away instead of on a
            // later pass.
            if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
                fragmentManager.beginTransaction()
                    .add(Y_2(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit()
                fragmentManager.executePendingTransactions()
            }
        }
    }
}
