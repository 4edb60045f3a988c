/*
 * Coroutine body that writes 0 into the view model's supportVisibility LiveData when
 * FeatureFlags.isFeedbackEnabled() returns true, and 8 otherwise. The flag is read once per run,
 * so the posted value reflects the flag at the moment the job runs, not later changes. create
 * passes the captured view model into each fresh instance that invoke runs.
 */
package app.ui;

import ru.cyvezo.transport.fragment.FaqFragmentViewModel;
import app.analytics2.FeatureFlags;

/** Shows (0) or hides (8) the tab depending on the feedback flag. */
public final class FaqVisibilityJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final FaqFragmentViewModel $viewModel;

    public FaqVisibilityJob(FaqFragmentViewModel faqFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$viewModel = faqFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((FaqVisibilityJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new FaqVisibilityJob(this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        androidx.lifecycle.MutableLiveData supportVisibility = this.$viewModel.supportVisibility;
        FeatureFlags featureFlags = FeatureFlags.INSTANCE;
        // setValue needs the main thread, and LiveData dispatches even when the new value equals
        // the current one, so observers are notified on every run.
        supportVisibility.setValue(FeatureFlags.isFeedbackEnabled() ? new Integer(0) : new Integer(8));
        return kotlin.Unit.INSTANCE;
    }
}
