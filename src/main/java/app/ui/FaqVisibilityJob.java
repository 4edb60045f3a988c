package app.ui;

import ru.cyvezo.transport.fragment.FaqFragmentViewModel;
import app.analytics2.FeatureFlags;

/** Shows (0) or hides (8) the tab depending on the feedback flag. */
public final class FaqVisibilityJob extends i1.i_2 implements p1.p_2 {
    public final FaqFragmentViewModel $viewModel;

    public FaqVisibilityJob(FaqFragmentViewModel faqFragmentViewModel, g1.e_2 continuation) {
        super(2, continuation);
        this.$viewModel = faqFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each run uses a fresh instance tied to the same view model.
        return ((FaqVisibilityJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new FaqVisibilityJob(this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        androidx.lifecycle.J_2 selectedTab = this.$viewModel.selectedTab;
        FeatureFlags featureFlags = FeatureFlags.INSTANCE;
        // 0 and 8 equal View.VISIBLE and View.GONE. An exception from isFeedbackEnabled() is not
        // caught here.
        selectedTab.k(FeatureFlags.isFeedbackEnabled() ? new Integer(0) : new Integer(8));
        return c1.n_2.a;
    }
}
