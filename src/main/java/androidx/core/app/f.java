package androidx.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle check used while an activity is recreated on old API levels (the library's
 * ActivityRecreator.LifecycleCheckCallbacks, which is private to it). When the original activity
 * is destroyed without having started again, the stop of the old instance is queued through
 * ActivityRecreator.
 */
public final class f implements Application.ActivityLifecycleCallbacks {
    /** Token of the activity being recreated; set just before the relaunch. */
    public Object c;
    private Activity a;
    private final int b;
    private boolean d = false;
    private boolean e = false;
    private boolean g = false;

    public f(Activity aboutToRecreate) {
        a = aboutToRecreate;
        b = aboutToRecreate.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // The original instance started again, so no stop is needed for it.
        if (a == activity) {
            d = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        if (e && !g && !d && ActivityRecreator.queueOnStopIfNecessary(c, b, activity)) {
            g = true;
            c = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (a == activity) {
            a = null;
            e = true;
        }
    }
}
