package ru.cyvezo.transport;

import app.hilt.RetainedEntryPoint;
import app.threads.MainThreadChecker;

import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.a_2;
import dagger.internal.b_2;

/**
 * The activity-retained component: one per activity across configuration changes, kept by
 * ActivityComponentViewModel. It is the parent of every activity component built for that
 * activity.
 */
public final class ActivityComponentImpl implements GeneratedComponent, RetainedEntryPoint {
    public final TransportComponent singletonComponent;

    public final ActivityComponentImpl self = this;

    /** Scoped lifecycle of this component; its check runs when the holder is cleared. */
    public final b_2 factoryProvider;

    public ActivityComponentImpl(TransportComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
        this.factoryProvider = a_2.a(MainThreadChecker::new);
    }
}
