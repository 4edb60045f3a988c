package ru.cyvezo.transport;

import android.app.Application;

import androidx.lifecycle.U;

import app.generated.GeneratedComponentManager;
import app.hilt.ActivityComponentManager;

import com.google.common.collect.ImmutableMap;

import work.factory.WorkerFactoryImpl;

/**
 * Base of App, as Hilt writes it for a @HiltAndroidApp class: the application component is built
 * lazily by the component manager, and App is injected in onCreate before its own body runs.
 */
public abstract class Hilt_App extends Application implements GeneratedComponentManager {
    private boolean injected = false;

    // Kind 0 of the manager builds the TransportComponent from this Application (held in U.d).
    private final ActivityComponentManager componentManager = new ActivityComponentManager(new U(0, this, null));

    public final ActivityComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        hiltInternalInject();
        super.onCreate();
    }

    protected void hiltInternalInject() {
        if (!injected) {
            injected = true;
            injectApp((TransportComponent) generatedComponent(), (App) this);
        }
    }

    /** Members injection of App: the worker factory with the two assisted worker factories. */
    private static void injectApp(TransportComponent component, App app) {
        app.setWorkerFactory(new WorkerFactoryImpl(ImmutableMap.of(
                "ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager", component.provider0,
                "ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager", component.provider100)));
    }
}
