/*
 * Builds view models and two dependency objects for the dependency graph, choosing what to
 * construct by a fixed integer id. Each instance is bound to one id, and every get() call
 * constructs a new object, pulling constructor arguments from the component's providers or, for
 * two view models, from the injector module. Most view models take the city export, and a few take
 * extra helpers. The two dependency cases receive this provider itself. An id outside the handled
 * range fails on the first get().
 */
package ru.cyvezo.transport

import androidx.lifecycle.MutableLiveData

import java.util.HashMap

import ru.cyvezo.transport.activity.LocationViewModel
import ru.cyvezo.transport.activity.ServerConnectViewModel
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.activity.SharedVirtualCardRestoreViewModel
import ru.cyvezo.transport.activity.SplashFragmentViewModel
import ru.cyvezo.transport.activity.TransportCardFragmentViewModel
import ru.cyvezo.transport.fragment.AttachCardFragmentViewModel
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.CardBalanceFragmentViewModel
import ru.cyvezo.transport.fragment.CardNfcFragmentViewModel
import ru.cyvezo.transport.fragment.CardNumberFragmentViewModel
import ru.cyvezo.transport.fragment.DeviceListFragmentViewModel
import ru.cyvezo.transport.fragment.DrawerBottomSheetFragmentViewModel
import ru.cyvezo.transport.fragment.EmailEditConfirmFragmentViewModel
import ru.cyvezo.transport.fragment.EmailEditFragmentViewModel
import ru.cyvezo.transport.fragment.FaqFragmentViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.FavoriteListFragmentViewModel
import ru.cyvezo.transport.fragment.FeedbackFragmentViewModel
import ru.cyvezo.transport.fragment.HomeFragmentViewModel
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.LocationFragmentViewModel
import ru.cyvezo.transport.fragment.MapFragmentViewModel
import ru.cyvezo.transport.fragment.NewsFragmentViewModel
import ru.cyvezo.transport.fragment.NewsIconsViewModel
import ru.cyvezo.transport.fragment.NewsListFragmentViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel
import ru.cyvezo.transport.fragment.OperationFragmentViewModel
import ru.cyvezo.transport.fragment.OperationsListFragmentViewModel
import ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel
import ru.cyvezo.transport.fragment.PersonalEditFragmentViewModel
import ru.cyvezo.transport.fragment.ProfileViewModel
import ru.cyvezo.transport.fragment.PurchaseFragmentViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.ServicesFragmentViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.SettingsFragmentViewModel
import ru.cyvezo.transport.fragment.SignupCityFragmentViewModel
import ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel
import ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel
import ru.cyvezo.transport.fragment.SignupProfileFragmentViewModel
import ru.cyvezo.transport.fragment.SignupRegionFragmentViewModel
import ru.cyvezo.transport.fragment.SignupSecureFragmentViewModel
import ru.cyvezo.transport.fragment.SupportFragmentViewModel
import ru.cyvezo.transport.fragment.TicketViewModel
import ru.cyvezo.transport.fragment.VirtualCardFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import dagger.internal.Provider

/**
 * providerId is fixed at construction and selects the single branch of get() this instance serves;
 * component and module supply the providers the branches draw from.
 */
class ViewModelSwitchProvider(val component: TransportComponent,
    val module: TransportInjector, val providerId: Int)
    : Provider<Any>
{
    /** The application component, as the paging-source factories name it. */
    @JvmField val singletonComponent: TransportComponent = component


    /**
     * Each branch calls a constructor, so two get() calls on the same instance return two distinct
     * objects.
     */
    override fun get(): Any
    {
        when (providerId)
        {
            // Most branches resolve the city export through the component provider and pass it as
            // the sole argument.
            0 ->
                return AttachCardFragmentViewModel(component.cityExportProvider.get())
            1 ->
                return BannersViewModel(component.cityExportProvider.get())
            2 ->
                return CardBalanceFragmentViewModel(component.cityExportProvider.get())
            3 ->
                return CardNfcFragmentViewModel(component.cityExportProvider.get())
            4 ->
                return CardNumberFragmentViewModel(component.cityExportProvider.get())
            5 ->
                return DeviceListFragmentViewModel(component.cityExportProvider.get())
            6 ->
                return DrawerBottomSheetFragmentViewModel(component.cityExportProvider.get())
            7 ->
                return EmailEditConfirmFragmentViewModel(component.cityExportProvider.get())
            8 ->
                return EmailEditFragmentViewModel(component.cityExportProvider.get())
            9 ->
                return FaqFragmentViewModel(component.cityExportProvider.get())
            10 ->
                return FaqViewModel(component.cityExportProvider.get())
            11 ->
                return FavoriteCardsViewModel(component.cityExportProvider.get())
            12 ->
            {
                // the city export is resolved but this view model takes no arguments
                component.cityExportProvider.get()
                return ru.cyvezo.transport.fragment.FavoriteListFragmentViewModel()
            }
            13 ->
                return FeedbackFragmentViewModel(component.cityExportProvider.get())
            14 ->
                return HomeFragmentViewModel(component.cityExportProvider.get())
            15 ->
                return InfoViewModel(component.cityExportProvider.get())
            16 ->
                return LocationFragmentViewModel(component.cityExportProvider.get())
            17 ->
                return LocationViewModel()
            18 ->
                return MapFragmentViewModel(component.cityExportProvider.get())
            19 ->
                return NewsFragmentViewModel(component.cityExportProvider.get())
            20 ->
                return NewsIconsViewModel(component.cityExportProvider.get())
            // The news list view model gets its dependency through the module's provider rather
            // than building it here; id 22 is the branch that constructs a NewsListDependency.
            21 ->
                return NewsListFragmentViewModel(module.newsListDependencyProvider.get())
            // Hands over this provider, whose public fields expose the component and module to the
            // dependency.
            22 ->
                return NewsListDependency(this)
            23 ->
                return NewsViewModel(component.cityExportProvider.get())
            24 ->
                return NotificationsFragmentViewModel(component.cityExportProvider.get())
            25 ->
                return OperationFragmentViewModel(component.cityExportProvider.get())
            // Same pattern as ids 21 and 22: the dependency comes from the module, and id 27
            // constructs it from this provider.
            26 ->
                return OperationsListFragmentViewModel(module.operationsListDependencyProvider.get())
            27 ->
                return OperationsListDependency(this)
            28 ->
                return PaymethodListFragmentViewModel(component.cityExportProvider.get())
            29 ->
                return PersonalEditFragmentViewModel(component.cityExportProvider.get())
            // The profile view model takes the session helper as well as the city export, in that
            // argument order.
            30 ->
                return ProfileViewModel(component.cityExportProvider.get(),
                    component.sessionHelperProvider.get())
            31 ->
                return PurchaseFragmentViewModel(component.cityExportProvider.get())
            32 ->
                return RegionMapViewModel(component.cityExportProvider.get())
            33 ->
                return ServerConnectViewModel(component.cityExportProvider.get())
            34 ->
            {
                component.cityExportProvider.get()
                // As with id 12, the city export is resolved first and then a view model built
                // without arguments is returned.
                return ru.cyvezo.transport.fragment.ServicesFragmentViewModel()
            }
            35 ->
                return ServicesViewModel(component.cityExportProvider.get())
            // Settings also receives the virtual card worker from the component.
            36 ->
                return SettingsFragmentViewModel(component.cityExportProvider.get(),
                    component.virtualCardWorkerProvider.get())
            37 ->
                return ru.cyvezo.transport.activity.SharedCardInfoViewModel(
                    component.cityExportProvider.get())
            38 ->
                return ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel(
                    component.cityExportProvider.get())
            39 ->
            {
                component.cityExportProvider.get()
                val model = ru.cyvezo.transport.activity.SharedVirtualCardRestoreViewModel()
                MutableLiveData<Any?>()
                MutableLiveData<Any?>()
                HashMap<Any, Any>()
                return model
            }
            40 ->
            {
                component.cityExportProvider.get()
                val model = SignupCityFragmentViewModel()
                MutableLiveData(true)
                return model
            }
            41 ->
                return SignupConfirmFragmentViewModel(component.cityExportProvider.get())
            42 ->
                return SignupEmailFragmentViewModel(component.cityExportProvider.get())
            43 ->
                return SignupProfileFragmentViewModel(component.cityExportProvider.get())
            44 ->
                return SignupRegionFragmentViewModel(component.cityExportProvider.get())
            45 ->
                return SignupSecureFragmentViewModel(component.cityExportProvider.get())
            // The splash view model takes three dependencies, in the order of its constructor:
            // city export, migration helper and regions request holder.
            46 ->
                return SplashFragmentViewModel(
                    component.cityExportProvider.get(),
                    component.migrationHelperProvider.get(),
                    component.regionsRequestHolderProvider.get())
            47 ->
                return SupportFragmentViewModel(component.cityExportProvider.get())
            48 ->
                return TicketViewModel(component.cityExportProvider.get())
            49 ->
            {
                component.cityExportProvider.get()
                // The city export is resolved, and the view model is built without arguments.
                return ru.cyvezo.transport.activity.TransportCardFragmentViewModel()
            }
            50 ->
            {
                component.cityExportProvider.get()
                // Same as id 49: the city export is resolved, and the view model is built without
                // arguments.
                return VirtualCardFragmentViewModel()
            }
            51 ->
                return VirtualCardViewModel(component.cityExportProvider.get())
            else ->
                throw AssertionError(providerId)
        }
    }
}
