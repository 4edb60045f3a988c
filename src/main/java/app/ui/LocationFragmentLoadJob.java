/*
 * Continuation object for LocationFragmentViewModel.loadRegions: when resumed it stores the
 * result, flags label and calls loadRegions again with itself.
 */
package app.ui;

import ru.cyvezo.transport.fragment.LocationFragmentViewModel;

/** Coroutine {@code loadRegions} for {@link LocationFragmentViewModel}. */
public final class LocationFragmentLoadJob extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public LocationFragmentViewModel L$0;
    public androidx.lifecycle.MutableLiveData L$1;
    public int label;
    public Object result;
    public final LocationFragmentViewModel this$0;

    public LocationFragmentLoadJob(LocationFragmentViewModel locationFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = locationFragmentViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, the flag the Kotlin suspend state machine uses to mark this
        // continuation as resuming rather than new.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadRegions(this);
    }
}
