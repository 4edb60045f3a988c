package app.ui;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import bravifen.ResultKt;
import ru.cyvezo.transport.App;
import ru.cyvezo.transport.fragment.VirtualCardViewModel;

/**
 * Records a card selection, and drops cached card data when the card is neither current one.
 */
public final class ApplyCardSelectionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int cardState;
    public final VirtualCardViewModel viewModel;

    public ApplyCardSelectionCoroutine(int cardState, Continuation continuation, VirtualCardViewModel virtualCardViewModel) {
        super(2, continuation);
        this.cardState = cardState;
        this.viewModel = virtualCardViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ApplyCardSelectionCoroutine(this.cardState, continuation, this.viewModel);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApplyCardSelectionCoroutine coroutine = (ApplyCardSelectionCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Any exception here is swallowed, so the step below still runs.
        try {
            int state = this.cardState;
            VirtualCardViewModel model = this.viewModel;
            // a card other than the two current ones invalidates the cached card data
            if (state != model.getWarningShown() && state != model.getWarningHidden()) {
                // Locks App.userStore, so the clearing is ordered with other code holding that
                // same lock.
                synchronized (App.userStore) {
                    App.cachedCardData = null;
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // Runs on every call, whether or not the cache was cleared.
        androidx.lifecycle.MutableLiveData selected = this.viewModel.getErrorState();
        int state = this.cardState;
        selected.setValue(new Integer(state));
        return Unit.INSTANCE;
    }
}
