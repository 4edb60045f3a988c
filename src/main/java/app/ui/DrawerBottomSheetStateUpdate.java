package app.ui;

import app.card.sync.CompanyInfo;
import ru.cyvezo.transport.fragment.DrawerBottomSheetFragmentViewModel;

/** Updates drawer sheet title from company offer. */
public final class DrawerBottomSheetStateUpdate extends i1.i_2 implements p1.p_2 {
    public final DrawerBottomSheetFragmentViewModel $viewModel;

    public DrawerBottomSheetStateUpdate(DrawerBottomSheetFragmentViewModel drawerBottomSheetFragmentViewModel, g1.e_2 continuation) {
        super(2, continuation);
        this.$viewModel = drawerBottomSheetFragmentViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each call builds a fresh instance from the captured view model, so separate runs share
        // no state.
        return ((DrawerBottomSheetStateUpdate) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new DrawerBottomSheetStateUpdate(this.$viewModel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        androidx.lifecycle.J_2 title = this.$viewModel.title;
        // getClass() throws NullPointerException when cityExport or state is null, so title is
        // then never set; nothing here catches it.
        this.$viewModel.cityExport.state.getClass();
        title.k(CompanyInfo.getOffer());
        return c1.n_2.a;
    }
}
