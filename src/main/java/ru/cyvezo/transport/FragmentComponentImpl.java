package ru.cyvezo.transport;

import androidx.fragment.app.Fragment;

import app.threads.ReviewFragmentEntryPoint;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The fragment component: one per Hilt fragment, built on the activity component of its host.
 * It is every fragment's members injector; the Hilt fragments of this app declare no injected
 * fields, so the inject methods set nothing. Its parent gives the fragments their default
 * view-model factory.
 */
public final class FragmentComponentImpl
    implements
        GeneratedComponent,
        FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        ReviewFragmentEntryPoint,
        app.main.CallbackMarker,
        app.main.CardOperationFragmentGeneratedInjector,
        app.main.ProfileFragmentInjector,
        app.main.ScreenMarker,
        app.main.SplashFragmentInjector,
        app.ui.AppEventListener,
        app.ui.BottomSheetStateListener2,
        app.ui.CallFragmentInjector,
        app.ui.CardBalanceFragmentInjector,
        app.ui.CardNumberFragment_GeneratedInjector,
        app.ui.CardPreviewListener,
        app.ui.CardSyncListener,
        app.ui.CityMapFragmentInjector,
        app.ui.CompleteOperationInjector,
        app.ui.ComponentEntryPoint,
        app.ui.DrawerBottomSheetDialog_GeneratedInjector,
        app.ui.FaqListState,
        app.ui.FastPayErrorFlow,
        app.ui.FavoriteCardsFragment_GeneratedInjector,
        app.ui.FeatureToggleListener,
        app.ui.FragmentComponent20,
        app.ui.FragmentComponentEntryPoint,
        app.ui.FragmentComponentInjector,
        app.ui.FragmentInjector,
        app.ui.LanguageBottomSheetFragmentInjector,
        app.ui.LanguageBottomSheetInjector,
        app.ui.LoadBannersTask,
        app.ui.MapCameraListener,
        app.ui.MapFragmentInjector,
        app.ui.MapGestureListener,
        app.ui.MapLayerListener,
        app.ui.MarkerContract05,
        app.ui.MarkerContract07,
        app.ui.MarkerContract09,
        app.ui.MarkerContract12,
        app.ui.MarkerContract15,
        app.ui.MarkerContract20,
        app.ui.MarkerContract27,
        app.ui.MarkerContract28,
        app.ui.MarkerContract30,
        app.ui.MarkerSelectionListener,
        app.ui.PaymethodFragmentInjector,
        app.ui.PermissionResultListener,
        app.ui.PinLongClickListener,
        app.ui.PurchaseContinuation2,
        app.ui.ScreenEventListener,
        app.ui.ServerConnectBottomSheetInjector,
        app.ui.SignupProfileFragmentInjector,
        app.ui.SignupRegionFragmentInjector,
        app.ui.SignupSecureFragmentInjector,
        app.ui.SignupStepListener,
        app.ui.TicketPayFragmentInjector,
        app.ui.ToolbarMenuCallback,
        app.ui.WebPageFragmentInjector,
        app.ui.WebViewFragmentInjector {
    /** The host activity's component. */
    public final ViewModelFactoryComponent activityComponent;

    /** The fragment this component belongs to. */
    public final Fragment fragment;

    public FragmentComponentImpl(ViewModelFactoryComponent activityComponent, Fragment fragment) {
        this.activityComponent = activityComponent;
        this.fragment = fragment;
    }

    /**
     * Hilt's library fragment factory (DefaultViewModelFactories.getFragmentFactory, which some
     * fragments call) reads this: its Hilt view models come from the app's own factory.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            FragmentViewModelComponent.keys(), new FragmentViewModelComponent(activityComponent, fragment));
    }

    @Override
    public void injectCardAmountFragment(Fragment fragment) {
    }

    @Override
    public void injectCardNumberFragment2(Fragment fragment) {
    }

    @Override
    public void injectCityMapFragment(Fragment fragment) {
    }

    @Override
    public void injectDrawerBottomSheetDialog(Fragment fragment) {
    }

    @Override
    public void injectInjectableFragment4(Fragment fragment) {
    }

    @Override
    public void inject(Fragment fragment) {
    }
}
