package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import ru.cyvezo.transport.fragment.VirtualCardViewModel;

/**
 * Holds the state of a suspended loadCardProfiles call between resumptions.
 */
public final class VirtualCardRefreshContinuation
extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public VirtualCardViewModel cachedModel;
    public VirtualCardViewModel savedModel;
    public boolean flag;
    public final VirtualCardViewModel model;
    public Object result;
    public int label;

    public VirtualCardRefreshContinuation(VirtualCardViewModel virtualCardViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.model = virtualCardViewModel;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // Re-enters with false every time, passing this continuation so the call resumes with
        // result set.
        return VirtualCardViewModel.loadCardProfiles(this.model, false, this);
    }
}
