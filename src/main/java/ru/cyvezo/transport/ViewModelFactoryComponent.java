package ru.cyvezo.transport;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.U;

import app.hilt.FragmentEntryPoint;
import app.threads.ViewModelEntryPoint;

import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.Preconditions;

import java.util.Set;

import ru.cyvezo.transport.activity.CardWidgetConfigureActivity;
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity;
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.activity.FastPayActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.activity.NewMainActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.ScanActivity;
import ru.cyvezo.transport.activity.ScanActivity_GeneratedInjector;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;

/**
 * The activity component: built per activity instance on its retained component. It injects the
 * Hilt activities, hands out the Hilt view-model factory parts and is the parent of the fragment
 * components of that activity.
 */
public final class ViewModelFactoryComponent
    implements
        GeneratedComponent,
        ViewModelEntryPoint,
        FragmentEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        CardWidgetConfigureActivity_GeneratedInjector,
        CardWidgetShortcutConfigureActivity_GeneratedInjector,
        FastPayActivity_GeneratedInjector,
        NewMainActivity_GeneratedInjector,
        ScanActivity_GeneratedInjector {
    public final TransportComponent singletonComponent;

    public final ActivityComponentImpl retainedComponent;

    public final Activity activity;

    /** The component itself, as fragment components read it after the entry-point lookup. */
    public final ViewModelFactoryComponent activityComponent = this;

    public ViewModelFactoryComponent(TransportComponent singletonComponent,
            ActivityComponentImpl retainedComponent, Activity activity) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
        this.activity = activity;
    }

    /** Names of the @HiltViewModel classes that the Hilt factory builds; others go to the delegate. */
    public static Set<String> getViewModelKeys() {
        return ImmutableSet.of(
            "ru.cyvezo.transport.fragment.AttachCardFragmentViewModel",
            "ru.cyvezo.transport.fragment.BannersViewModel",
            "ru.cyvezo.transport.fragment.CardBalanceFragmentViewModel",
            "ru.cyvezo.transport.fragment.CardNfcFragmentViewModel",
            "ru.cyvezo.transport.fragment.CardNumberFragmentViewModel",
            "ru.cyvezo.transport.fragment.DeviceListFragmentViewModel",
            "ru.cyvezo.transport.fragment.DrawerBottomSheetFragmentViewModel",
            "ru.cyvezo.transport.fragment.EmailEditConfirmFragmentViewModel",
            "ru.cyvezo.transport.fragment.EmailEditFragmentViewModel",
            "ru.cyvezo.transport.fragment.FaqFragmentViewModel",
            "ru.cyvezo.transport.fragment.FaqViewModel",
            "ru.cyvezo.transport.fragment.FavoriteCardsViewModel",
            "ru.cyvezo.transport.fragment.FavoriteListFragmentViewModel",
            "ru.cyvezo.transport.fragment.FeedbackFragmentViewModel",
            "ru.cyvezo.transport.fragment.HomeFragmentViewModel",
            "ru.cyvezo.transport.fragment.InfoViewModel",
            "ru.cyvezo.transport.fragment.LocationFragmentViewModel",
            "ru.cyvezo.transport.activity.LocationViewModel",
            "ru.cyvezo.transport.fragment.MapFragmentViewModel",
            "ru.cyvezo.transport.fragment.NewsFragmentViewModel",
            "ru.cyvezo.transport.fragment.NewsIconsViewModel",
            "ru.cyvezo.transport.fragment.NewsListFragmentViewModel",
            "ru.cyvezo.transport.fragment.NewsViewModel",
            "ru.cyvezo.transport.fragment.NotificationsFragmentViewModel",
            "ru.cyvezo.transport.fragment.OperationFragmentViewModel",
            "ru.cyvezo.transport.fragment.OperationsListFragmentViewModel",
            "ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel",
            "ru.cyvezo.transport.fragment.PersonalEditFragmentViewModel",
            "ru.cyvezo.transport.fragment.ProfileViewModel",
            "ru.cyvezo.transport.fragment.PurchaseFragmentViewModel",
            "ru.cyvezo.transport.fragment.RegionMapViewModel",
            "ru.cyvezo.transport.activity.ServerConnectViewModel",
            "ru.cyvezo.transport.fragment.ServicesFragmentViewModel",
            "ru.cyvezo.transport.fragment.ServicesViewModel",
            "ru.cyvezo.transport.fragment.SettingsFragmentViewModel",
            "ru.cyvezo.transport.activity.SharedCardInfoViewModel",
            "ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel",
            "ru.cyvezo.transport.activity.SharedVirtualCardRestoreViewModel",
            "ru.cyvezo.transport.fragment.SignupCityFragmentViewModel",
            "ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel",
            "ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel",
            "ru.cyvezo.transport.fragment.SignupProfileFragmentViewModel",
            "ru.cyvezo.transport.fragment.SignupRegionFragmentViewModel",
            "ru.cyvezo.transport.fragment.SignupSecureFragmentViewModel",
            "ru.cyvezo.transport.activity.SplashFragmentViewModel",
            "ru.cyvezo.transport.fragment.SupportFragmentViewModel",
            "ru.cyvezo.transport.fragment.TicketViewModel",
            "ru.cyvezo.transport.activity.TransportCardFragmentViewModel",
            "ru.cyvezo.transport.fragment.VirtualCardFragmentViewModel",
            "ru.cyvezo.transport.fragment.VirtualCardViewModel");
    }

    /**
     * Hilt's InternalFactoryFactory: the view-model keys and the view-model component source
     * (a U holding the application component, as HiltViewModelFactory id 0 reads it).
     */
    public InternalFactoryFactory createViewModelFactory() {
        return new InternalFactoryFactory(getViewModelKeys(), new U(singletonComponent, 0));
    }

    /** Builder of this activity's fragment components, as the library's FragmentComponentManager asks for it. */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentBuilder() {
            private Fragment fragment;

            @Override
            public FragmentComponentBuilder fragment(Fragment fragment) {
                this.fragment = Preconditions.checkNotNull(fragment);
                return this;
            }

            @Override
            public FragmentComponent build() {
                dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
                return new FragmentComponentImpl(activityComponent, fragment);
            }
        };
    }

    @Override
    public void injectCardWidgetConfigureActivity(CardWidgetConfigureActivity activity) {
        activity.setCardWorker((VirtualCipurseCardWorker) singletonComponent.provider62.get());
    }

    @Override
    public void injectCardWidgetShortcutConfigureActivity(CardWidgetShortcutConfigureActivity activity) {
        activity.setCardWorker((VirtualCipurseCardWorker) singletonComponent.provider62.get());
    }

    /** FastPayActivity declares no injected members. */
    @Override
    public void injectFastPayActivity(FastPayActivity activity) {
    }

    /** NewMainActivity's injected members, if it declares any, are set here. */
    @Override
    public void injectNewMainActivity(NewMainActivity activity) {
    }

    /** ScanActivity declares no injected members. */
    @Override
    public void injectScanActivity(ScanActivity activity) {
    }

    /** What the default view-model factory of a Hilt activity or fragment is made from. */
    public static final class InternalFactoryFactory {
        /** Names of the Hilt view models. */
        public final Set<String> target;

        /** Source of the view-model component, handed to HiltViewModelFactory id 0. */
        public final U helper;

        public InternalFactoryFactory(Set<String> target, U helper) {
            this.target = target;
            this.helper = helper;
        }
    }
}
