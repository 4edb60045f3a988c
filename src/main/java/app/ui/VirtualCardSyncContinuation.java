package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import ru.cyvezo.transport.fragment.VirtualCardViewModel;

/**
 * Holds the state of a suspended pollStatus call between resumptions.
 */
public final class VirtualCardSyncContinuation
extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public VirtualCardViewModel cachedModel;
    public final VirtualCardViewModel model;
    public Object result;
    public int label;

    public VirtualCardSyncContinuation(VirtualCardViewModel virtualCardViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.model = virtualCardViewModel;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // Re-enters pollStatus with this continuation so the call resumes with result set.
        return VirtualCardViewModel.pollStatus(this.model, this);
    }
}
