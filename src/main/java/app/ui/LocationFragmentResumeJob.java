/*
 * Continuation object for LocationFragmentViewModel.loadMaps that, when resumed, saves the result
 * and re-enters loadMaps with itself.
 */
package app.ui;

import ru.cyvezo.transport.fragment.LocationFragmentViewModel;

/** Coroutine {@code loadMaps} for {@link LocationFragmentViewModel}. */
public final class LocationFragmentResumeJob extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public LocationFragmentViewModel L$0;
    public int label;
    public Object result;
    public final LocationFragmentViewModel this$0;

    public LocationFragmentResumeJob(LocationFragmentViewModel locationFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = locationFragmentViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit set here marks a resume, so loadMaps continues from label instead of
        // starting over.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadMaps(this);
    }
}
