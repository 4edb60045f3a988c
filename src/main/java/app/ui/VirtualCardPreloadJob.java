package app.ui;

import ru.cyvezo.transport.fragment.VirtualCardViewModel;

/** Preloads virtual cards. */
public final class VirtualCardPreloadJob extends i1.i_2 implements p1.p_2 {
    public final VirtualCardViewModel $model;

    public VirtualCardPreloadJob(VirtualCardViewModel virtualCardViewModel, g1.e_2 continuation) {
        super(2, continuation);
        this.$model = virtualCardViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each invocation runs a fresh instance bound to the same view model.
        return ((VirtualCardPreloadJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new VirtualCardPreloadJob(this.$model, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        try {
            // Any Exception from the preload is dropped, so the job completes either way; Errors
            // still propagate.
            this.$model.cityExport.cardRepository.cardsPreload();
        } catch (Exception unused) {
        }
        return c1.n_2.a;
    }
}
