/*
 * Pairs a Handler with a SplashFragment; both are fixed at construction and exposed as fields.
 */
package app.main;

import android.os.Handler;

public final class HandlerHolder {
    public final SplashFragment delegate;
    public final Handler handler;

    public HandlerHolder(Handler handler, SplashFragment splashFragment) {
        this.delegate = splashFragment;
        this.handler = handler;
    }
}
