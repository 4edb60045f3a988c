package callback;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Hilt's SavedStateHandleHolder: kept in the activity's retained holder, it carries the creation
 * extras an activity hands over between onCreate and onDestroy.
 */
public final class CallbackProvider {
    /** Tag the retained-holder factory builds it with. */
    public final int kind;

    /** Default creation extras of the current activity instance; null while none is alive. */
    public CreationExtras creationExtras;

    public CallbackProvider(int kind) {
        this.kind = kind;
    }
}
