/*
 * Suspend lambda bound to a CardOperationFragment. When run, it refreshes the fragment's card data
 * through the static helper, then asks the fragment's shared model to refresh. invoke builds a
 * fresh instance and runs the body once. The body never suspends.
 */
package app.main;

public final class ReleaseViewsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final CardOperationFragment $target;

    public ReleaseViewsCoroutine(CardOperationFragment cardOperationFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$target = cardOperationFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Ignores the scope argument and binds a new instance to the same fragment.
        return new ReleaseViewsCoroutine(this.$target, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        ReleaseViewsCoroutine coroutine = (ReleaseViewsCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed result before the fragment is touched.
        kotlin.ResultKt.throwOnFailure(result);
        CardOperationFragment cardOperationFragment = this.$target;
        // Card data is refreshed before the shared model, so if this call throws, the model is not
        // refreshed.
        CardOperationFragment.refreshCardData(cardOperationFragment);
        cardOperationFragment.getSharedModel().refresh();
        return kotlin.Unit.INSTANCE;
    }
}
