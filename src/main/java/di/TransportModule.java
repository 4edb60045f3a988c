package di;

import android.content.Context;

/** Module that provides the application context to the application component. */
public class TransportModule {
    private final Context applicationContext;

    public TransportModule(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context provideContext() {
        return applicationContext;
    }
}
