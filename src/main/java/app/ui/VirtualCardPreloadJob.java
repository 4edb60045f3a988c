/*
 * Coroutine body that calls cardsPreload on the worker returned by getVirtualCipurseCardWorker,
 * reached through the view model's city export. It runs on whatever dispatcher the job was
 * launched with. Any exception, including a NullPointerException from a null link in that chain,
 * is caught, so the job always finishes with Unit.
 */
package app.ui;

import ru.cyvezo.transport.fragment.VirtualCardViewModel;

/** Preloads virtual cards. */
public final class VirtualCardPreloadJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final VirtualCardViewModel $model;

    public VirtualCardPreloadJob(VirtualCardViewModel virtualCardViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$model = virtualCardViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((VirtualCardPreloadJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new VirtualCardPreloadJob(this.$model, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            // Any value cardsPreload returns is discarded; this job exposes no result.
            this.$model.getCityExport().getVirtualCipurseCardWorker().cardsPreload();
        } catch (Exception unused) {
        }
        return kotlin.Unit.INSTANCE;
    }
}
