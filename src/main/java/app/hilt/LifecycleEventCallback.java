package app.hilt;

import androidx.lifecycle.A_2;
import androidx.lifecycle.C_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.t_2;

import java.util.HashMap;

/**
 * kind selects the behaviour and the type of target. Kind 0 expects a FragmentContextWrapper, kind
 * 1 an n_2 array, and any other kind a d0_2.
 */
public final class LifecycleEventCallback implements A_2 {
    public final int kind;
    public final Object target;

    public LifecycleEventCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void b(C_2 source, t_2 event) {
        switch(this.kind) {
            case 0:
                // On ON_DESTROY both inflaters are dropped, so the wrapper holds none after the
                // fragment ends. Other events are ignored.
                if (event == t_2.ON_DESTROY) {
                    FragmentContextWrapper wrapper = (FragmentContextWrapper)this.target;
                    wrapper.getClass();
                    wrapper.inflater = null;
                    wrapper.cachedInflater = null;
                }

                break;
            case 1:
                new HashMap<>();
                n_2[] observers = (n_2[]) this.target;
                if (0 < observers.length) {
                    n_2 observer = observers[0];
                    throw null;
                }

                if (0 < observers.length) {
                    n_2 observer = observers[0];
                    throw null;
                }

                break;
            default:
                // Accepts only ON_CREATE. The callback unregisters itself before calling b() on
                // the target, so it fires once.
                if (event != t_2.ON_CREATE) {
                    String message = "Next event must be ON_CREATE, it was " + event;
                    throw new IllegalStateException(message.toString());
                }

                source.getLifecycle().b(this);
                d0_2 tmpOwner = (d0_2) this.target;
                tmpOwner.b();
        }
    }
}
