package modules;

import android.content.Context;

import di.TransportModule;

/** Hilt's ApplicationContextModule; the byte argument only tells this constructor apart. */
public final class ApplicationContextModule extends TransportModule {
    public ApplicationContextModule(Context applicationContext, byte unused) {
        super(applicationContext);
    }
}
