/*
 * Lifecycle observer whose behaviour depends on kind, and target is cast to the type that kind
 * expects. Kind 0 drops the cached inflaters of a FragmentContextWrapper when its Fragment is
 * destroyed. The default kind runs once: it requires the first event to be ON_CREATE, unregisters
 * itself, and then restores saved state on a SavedStateHandlesProvider.
 */
package app.hilt;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.SavedStateHandlesProvider;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import java.util.HashMap;

/**
 * kind selects the behaviour and the type of target. Kind 0 expects a FragmentContextWrapper, kind
 * 1 an GeneratedAdapter array, and any other kind a d0_2.
 */
public final class LifecycleEventCallback implements LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public LifecycleEventCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch(this.kind) {
            case 0:
                // Only ON_DESTROY matters here, and every other event leaves the wrapper
                // unchanged.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    FragmentContextWrapper wrapper = (FragmentContextWrapper)this.target;
                    wrapper.getClass();
                    // Clearing both fields lets the wrapper drop its inflaters with the destroyed
                    // Fragment, and a later getSystemService("layout_inflater") call rebuilds them
                    // from the base context.
                    wrapper.inflater = null;
                    wrapper.cachedInflater = null;
                }

                break;
            case 1:
                new HashMap<>();
                GeneratedAdapter[] observers = (GeneratedAdapter[]) this.target;
                if (0 < observers.length) {
                    GeneratedAdapter observer = observers[0];
                    throw null;
                }

                if (0 < observers.length) {
                    GeneratedAdapter observer = observers[0];
                    throw null;
                }

                break;
            default:
                // Any event other than ON_CREATE, such as ON_START, fails with
                // IllegalStateException before anything is restored.
                if (event != Lifecycle.Event.ON_CREATE) {
                    String message = "Next event must be ON_CREATE, it was " + event;
                    throw new IllegalStateException(message.toString());
                }

                // Removing itself before restoring means the observer never runs again, so state
                // is restored at most once per registration.
                source.getLifecycle().removeObserver(this);
                SavedStateHandlesProvider tmpOwner = (SavedStateHandlesProvider) this.target;
                // Runs on the ON_CREATE event, so saved state is available at creation.
                tmpOwner.performRestore();
        }
    }
}
