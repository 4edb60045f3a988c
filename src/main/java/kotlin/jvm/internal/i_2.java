package kotlin.jvm.internal;

import android.content.Context;

/**
 * Base of the result states (Success, InProgress, Failure) and holder of y(), Hilt's
 * FragmentGetContextFix.isFragmentGetContextFixDisabled.
 */
public class i_2 {
    public i_2() {}

    /**
     * Hilt reads the @DisableFragmentGetContextFix flag binding here; the app binds none, and an
     * empty binding means the fix is disabled, so getContext() keeps returning the wrapper after
     * detach, as in Hilt's default.
     */
    public static boolean y(Context context) {
        return true;
    }
}
