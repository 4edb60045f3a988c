package ru.cyvezo.transport;

import app.hilt.RetainedEntryPoint;
import app.threads.MainThreadChecker;

import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

/**
 * The activity-retained component: one per activity across configuration changes, kept by
 * ActivityComponentViewModel. It is the parent of every activity component built for that
 * activity.
 */
public final class ActivityComponentImpl implements GeneratedComponent, RetainedEntryPoint {
    public final TransportComponent singletonComponent;

    public final ActivityComponentImpl self = this;

    /** Scoped lifecycle of this component; its check runs when the holder is cleared. */
    public final Provider factoryProvider;

    public ActivityComponentImpl(TransportComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
        this.factoryProvider = DoubleCheck.provider(MainThreadChecker::new);
    }
}
