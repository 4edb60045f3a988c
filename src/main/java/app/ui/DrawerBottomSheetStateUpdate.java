/*
 * Coroutine body that puts the result of the static CompanyInfo.getOffer() into the view model's
 * title LiveData. The info worker is dereferenced first, so a null worker throws before any write
 * and title stays unchanged. create hands the same view model to every new instance, and invoke
 * runs one instance once with Unit; nothing here catches exceptions.
 */
package app.ui;

import app.card.sync.CompanyInfo;
import ru.cyvezo.transport.fragment.DrawerBottomSheetFragmentViewModel;

/** Updates drawer sheet title from company offer. */
public final class DrawerBottomSheetStateUpdate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DrawerBottomSheetFragmentViewModel $viewModel;

    public DrawerBottomSheetStateUpdate(DrawerBottomSheetFragmentViewModel drawerBottomSheetFragmentViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$viewModel = drawerBottomSheetFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((DrawerBottomSheetStateUpdate) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new DrawerBottomSheetStateUpdate(this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        androidx.lifecycle.MutableLiveData title = this.$viewModel.title;
        // The getClass() result is discarded; the call exists to throw NullPointerException if the
        // info worker is null.
        this.$viewModel.cityExport.getInfoWorker().getClass();
        // setValue must happen on the main thread, and it notifies active observers of title with
        // the offer value.
        title.setValue(CompanyInfo.getOffer());
        return kotlin.Unit.INSTANCE;
    }
}
