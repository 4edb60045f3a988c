/*
 * Continuation for SplashFragmentViewModel.loadRegions. On resume it stores the result, sets the
 * sign bit of label, and calls loadRegions again, passing itself.
 */
package app.main;

import ru.cyvezo.transport.activity.SplashFragmentViewModel;

public final class SplashContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final SplashFragmentViewModel this$0;
    public Object result;
    public int label;

    public SplashContinuation(SplashFragmentViewModel splashFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = splashFragmentViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing with Integer.MIN_VALUE sets only the top bit and keeps the low bits of label
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return SplashFragmentViewModel.loadRegions(this.this$0, this);
    }
}
