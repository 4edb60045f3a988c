package androidx.core.app;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Short name of ActivityRecreator's reflected ActivityThread members (read from the library class,
 * which shares this package) and of the main-thread handler its relaunch steps are posted to.
 */
public final class g_2 {
    /** ActivityThread of the activity (Activity.mMainThread). */
    public static final Field b = ActivityRecreator.mainThreadField;
    /** The activity's token (Activity.mToken). */
    public static final Field c = ActivityRecreator.tokenField;
    /** performStopActivity(token, saveState, reason), or null where missing. */
    public static final Method d = ActivityRecreator.performStopActivity3ParamsMethod;
    /** performStopActivity(token, saveState), or null where missing. */
    public static final Method e = ActivityRecreator.performStopActivity2ParamsMethod;
    /** requestRelaunchActivity, only looked up on API 26 and 27. */
    public static final Method f = ActivityRecreator.requestRelaunchActivityMethod;
    /** Main-thread handler, like ActivityRecreator's own. */
    public static final Handler g = new Handler(Looper.getMainLooper());

    private g_2() {}
}
