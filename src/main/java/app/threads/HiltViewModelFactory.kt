/*
 * Serves as the ViewModelProvider.Factory that picks its behaviour from factoryId on each
 * two-argument create call. With 0 it assembles a fresh TransportInjector holding one indexed
 * ViewModelSwitchProvider per screen view model. It then maps fully qualified class names to those
 * providers and returns the instance for the requested class, after checking the creation-callback
 * rules. With any other id it wraps an activity component, built from the application entry point,
 * in an ActivityComponentViewModel. The factory keeps no state between calls, so the injector and
 * the name map are rebuilt every time, and the one-argument create always throws.
 */
package app.threads

import androidx.activity.ComponentActivity
import androidx.lifecycle.U
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import callback.CallbackProvider
import entrypoints.EntryPointLookup
import app.hilt.ActivityComponentViewModel
import app.hilt.ApplicationEntryPoint
import app.inject.InstanceProvider
import com.google.common.collect.ImmutableMap
import dagger.internal.Provider
import dagger.internal.SingleCheck
import fragment.FragmentUtils
import kotlin.jvm.internal.w_2
import kotlin.reflect.KClass
import ru.cyvezo.transport.ActivityComponentImpl
import ru.cyvezo.transport.TransportComponent
import ru.cyvezo.transport.TransportInjector
import ru.cyvezo.transport.ViewModelSwitchProvider
import ru.cyvezo.transport.*
import java.io.Closeable

/**
 * source is read only inside create. When factoryId is 0 it is cast to U, and its d member must
 * hold a TransportComponent; otherwise it must be a ComponentActivity. A source of the wrong type
 * fails with ClassCastException at that cast, not when the factory is constructed.
 */
internal class HiltViewModelFactory(
    val source: Any,
    val factoryId: Int,
) : ViewModelProvider.Factory {

    /**
     * Both branches throw the same UnsupportedOperationException for every factoryId, so this
     * factory yields no instance through this overload; callers must use the overload that takes
     * CreationExtras.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        when (factoryId) {
            0 -> throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
            else -> throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
        }
    }

    /**
     * Delegates to FragmentUtils.createViewModel, which converts the KClass with .java and calls
     * back into the two-argument create below with the same extras, so both overloads share one
     * code path.
     */
    fun <T : ViewModel> create(
        modelClass: KClass<T>,
        extras: CreationExtras,
    ): T = FragmentUtils.createViewModel(this, modelClass, extras)

    /**
     * Nothing here is caught: a ClassCastException from a wrong source type, or an
     * IllegalStateException for an unmapped class, reaches the ViewModelProvider caller unchanged.
     */
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // factoryId is fixed at construction, so one factory instance always takes the same branch
        // on every call.
        when (factoryId) {
            // factoryId 0 resolves Hilt view models; any other builds the activity-retained component holder
            0 -> {
                // Created before any provider so the closeable attached near the end can refer to
                // it; each checker belongs to the single view model this call returns.
                val checker = MainThreadChecker()
                val holder = source as U
                // The returned handle is not kept, yet the call still requires extras to carry the
                // saved-state registry owner, the view-model-store owner and the view-model key,
                // since createSavedStateHandle throws IllegalArgumentException when any of them is
                // missing.
                extras.createSavedStateHandle()
                val component = holder.d as TransportComponent
                // A new injector per call means anything its providers cache is not carried over
                // to view models made by later calls.
                val injector = TransportInjector()
                // Every provider receives the same component and the injector it is being stored
                // in. The last argument is its index, which runs from 0 to 51 across these
                // assignments, with each index used once.
                injector.attachCardFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 0)
                injector.bannersViewModelProvider = ViewModelSwitchProvider(component, injector, 1)
                injector.cardBalanceFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 2)
                injector.cardNfcFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 3)
                injector.cardNumberFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 4)
                injector.deviceListFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 5)
                injector.drawerBottomSheetFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 6)
                injector.emailEditConfirmFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 7)
                injector.emailEditFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 8)
                injector.faqFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 9)
                injector.faqViewModelProvider = ViewModelSwitchProvider(component, injector, 10)
                injector.favoriteCardsViewModelProvider = ViewModelSwitchProvider(component, injector, 11)
                injector.favoriteListFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 12)
                injector.feedbackFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 13)
                injector.homeFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 14)
                injector.infoViewModelProvider = ViewModelSwitchProvider(component, injector, 15)
                injector.locationFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 16)
                injector.locationViewModelProvider = ViewModelSwitchProvider(component, injector, 17)
                injector.mapFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 18)
                injector.newsFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 19)
                injector.newsIconsViewModelProvider = ViewModelSwitchProvider(component, injector, 20)
                // Index 22 is assigned before 21. The index, not the line order, distinguishes
                // providers. Only the two dependency providers (22 and 27) are wrapped with SingleCheck.provider.
                injector.newsListDependencyProvider = SingleCheck.provider(ViewModelSwitchProvider(component, injector, 22)) as Provider<NewsListDependency>
                injector.newsListFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 21)
                injector.newsViewModelProvider = ViewModelSwitchProvider(component, injector, 23)
                injector.notificationsFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 24)
                injector.operationFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 25)
                // SingleCheck.provider caches the first get() result of the wrapped indexed
                // provider and returns it on later get() calls, as for the news-list dependency
                // just above. Because the wrapper lives on this call's injector, the cached
                // dependency is not reused by other create calls.
                injector.operationsListDependencyProvider = SingleCheck.provider(ViewModelSwitchProvider(component, injector, 27)) as Provider<OperationsListDependency>
                injector.operationsListFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 26)
                injector.paymethodListFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 28)
                injector.personalEditFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 29)
                injector.profileViewModelProvider = ViewModelSwitchProvider(component, injector, 30)
                injector.purchaseFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 31)
                injector.regionMapViewModelProvider = ViewModelSwitchProvider(component, injector, 32)
                injector.serverConnectViewModelProvider = ViewModelSwitchProvider(component, injector, 33)
                injector.servicesFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 34)
                injector.servicesViewModelProvider = ViewModelSwitchProvider(component, injector, 35)
                injector.settingsFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 36)
                injector.sharedCardInfoViewModelProvider = ViewModelSwitchProvider(component, injector, 37)
                injector.sharedVirtualCardIssueViewModelProvider = ViewModelSwitchProvider(component, injector, 38)
                injector.sharedVirtualCardRestoreViewModelProvider = ViewModelSwitchProvider(component, injector, 39)
                injector.signupCityFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 40)
                injector.signupConfirmFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 41)
                injector.signupEmailFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 42)
                injector.signupProfileFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 43)
                injector.signupRegionFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 44)
                injector.signupSecureFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 45)
                injector.splashFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 46)
                injector.supportFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 47)
                injector.ticketViewModelProvider = ViewModelSwitchProvider(component, injector, 48)
                injector.transportCardFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 49)
                injector.virtualCardFragmentViewModelProvider = ViewModelSwitchProvider(component, injector, 50)
                injector.virtualCardViewModelProvider = ViewModelSwitchProvider(component, injector, 51)
                // Every map value below is read from this lookup result, not from the injector
                // variable. A lookup that returns another type fails here with ClassCastException.
                val viewModelComponent =
                    EntryPointLookup.get(
                        ContinuationOperationsList::class.java,
                        injector,
                    ) as TransportInjector
                // Fifty entries are put, matching the expected size given to the builder; the two
                // SingleCheck dependency providers have no entry. Keys are compared with
                // modelClass.getName(), so a class is found only by its exact binary name. For
                // example, the HomeFragmentViewModel key yields the provider with index 14, while
                // an unlisted class yields null. Guava's build() rejects duplicate keys with
                // IllegalArgumentException, so reusing an existing name would break every call.
                val provider = ImmutableMap.builderWithExpectedSize<String, Any>(50)
                    .put("ru.cyvezo.transport.fragment.AttachCardFragmentViewModel", viewModelComponent.attachCardFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.BannersViewModel", viewModelComponent.bannersViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.CardBalanceFragmentViewModel", viewModelComponent.cardBalanceFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.CardNfcFragmentViewModel", viewModelComponent.cardNfcFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.CardNumberFragmentViewModel", viewModelComponent.cardNumberFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.DeviceListFragmentViewModel", viewModelComponent.deviceListFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.DrawerBottomSheetFragmentViewModel", viewModelComponent.drawerBottomSheetFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.EmailEditConfirmFragmentViewModel", viewModelComponent.emailEditConfirmFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.EmailEditFragmentViewModel", viewModelComponent.emailEditFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.FaqFragmentViewModel", viewModelComponent.faqFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.FaqViewModel", viewModelComponent.faqViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.FavoriteCardsViewModel", viewModelComponent.favoriteCardsViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.FavoriteListFragmentViewModel", viewModelComponent.favoriteListFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.FeedbackFragmentViewModel", viewModelComponent.feedbackFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.HomeFragmentViewModel", viewModelComponent.homeFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.InfoViewModel", viewModelComponent.infoViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.LocationFragmentViewModel", viewModelComponent.locationFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.activity.LocationViewModel", viewModelComponent.locationViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.MapFragmentViewModel", viewModelComponent.mapFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.NewsFragmentViewModel", viewModelComponent.newsFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.NewsIconsViewModel", viewModelComponent.newsIconsViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.NewsListFragmentViewModel", viewModelComponent.newsListFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.NewsViewModel", viewModelComponent.newsViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.NotificationsFragmentViewModel", viewModelComponent.notificationsFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.OperationFragmentViewModel", viewModelComponent.operationFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.OperationsListFragmentViewModel", viewModelComponent.operationsListFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel", viewModelComponent.paymethodListFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.PersonalEditFragmentViewModel", viewModelComponent.personalEditFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.ProfileViewModel", viewModelComponent.profileViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.PurchaseFragmentViewModel", viewModelComponent.purchaseFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.RegionMapViewModel", viewModelComponent.regionMapViewModelProvider)
                    .put("ru.cyvezo.transport.activity.ServerConnectViewModel", viewModelComponent.serverConnectViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.ServicesFragmentViewModel", viewModelComponent.servicesFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.ServicesViewModel", viewModelComponent.servicesViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SettingsFragmentViewModel", viewModelComponent.settingsFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.activity.SharedCardInfoViewModel", viewModelComponent.sharedCardInfoViewModelProvider)
                    .put("ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel", viewModelComponent.sharedVirtualCardIssueViewModelProvider)
                    .put("ru.cyvezo.transport.activity.SharedVirtualCardRestoreViewModel", viewModelComponent.sharedVirtualCardRestoreViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SignupCityFragmentViewModel", viewModelComponent.signupCityFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel", viewModelComponent.signupConfirmFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SignupEmailFragmentViewModel", viewModelComponent.signupEmailFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SignupProfileFragmentViewModel", viewModelComponent.signupProfileFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SignupRegionFragmentViewModel", viewModelComponent.signupRegionFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SignupSecureFragmentViewModel", viewModelComponent.signupSecureFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.activity.SplashFragmentViewModel", viewModelComponent.splashFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.SupportFragmentViewModel", viewModelComponent.supportFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.TicketViewModel", viewModelComponent.ticketViewModelProvider)
                    .put("ru.cyvezo.transport.activity.TransportCardFragmentViewModel", viewModelComponent.transportCardFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.VirtualCardFragmentViewModel", viewModelComponent.virtualCardFragmentViewModelProvider)
                    .put("ru.cyvezo.transport.fragment.VirtualCardViewModel", viewModelComponent.virtualCardViewModelProvider)
                    .build().get(modelClass.getName()) as InstanceProvider<*>?
                val creationCallback = extras[HiltViewModelKeys.CREATION_CALLBACK_KEY] as ((Any?) -> Any?)?
                EntryPointLookup.get(ContinuationOperationsList::class.java, injector) as TransportInjector
                val assistedFactory = ImmutableMap.of<String, Any>().get(modelClass.getName())
                val viewModel: ViewModel

                // When there is no assisted factory, two rules apply in this order: a creation
                // callback in extras is an error, and the class must then have a provider in the
                // name map.
                if (assistedFactory == null) {
                    if (creationCallback != null) {
                        // This check comes before the provider check, so supplying a callback for
                        // a class with a plain provider fails even when that provider exists.
                        throw IllegalStateException("Found creation callback but class " + modelClass.getName() + " does not have an assisted factory specified in @HiltViewModel.")
                    }
                    if (provider == null) {
                        // Reached for any requested class whose name is not one of the fifty keys.
                        throw IllegalStateException("Expected the @HiltViewModel-annotated class " + modelClass.getName() + " to be available in the multi-binding of @HiltViewModelMap but none was found.")
                    }
                    // get() runs the indexed ViewModelSwitchProvider chosen through the map; a
                    // result that is not a ViewModel throws ClassCastException here.
                    viewModel = provider.get() as ViewModel
                } else {
                    if (provider != null) {
                        throw AssertionError("Found the @HiltViewModel-annotated class " + modelClass.getName() + " in both the multi-bindings of @HiltViewModelMap and @HiltViewModelAssistedMap.")
                    }
                    if (creationCallback != null) {
                        val created = creationCallback.invoke(assistedFactory)
                        viewModel = created as ViewModel
                    } else {
                        throw IllegalStateException("Found @HiltViewModel-annotated class " + modelClass.getName() + " using @AssistedInject but no creation callback was provided in CreationExtras.")
                    }
                }

                // ViewModel.addCloseable closes this when the view model is cleared, or at once if
                // it was already cleared. So assertIdleOnMainThread on this call's checker runs at
                // clear time, not during creation.
                val closeable = Closeable { checker.assertIdleOnMainThread() }
                viewModel.addCloseable(closeable)

                // The cast to T is unchecked because of erasure. It relies on the provider keyed
                // by that name returning the requested class; a mismatch only shows up as
                // ClassCastException where the caller uses the result.
                return viewModel as T
            }
            else -> {
                // The CallbackProvider is built with 14 and given this call's extras before the
                // view model exists, so the returned ActivityComponentViewModel holds the extras
                // of the call that made it.
                val callbackProvider = CallbackProvider(14)
                callbackProvider.creationExtras = extras
                // The activity's application context goes through w_2.p and the
                // ApplicationEntryPoint lookup. The self member of the resulting
                // TransportComponent becomes the parent of the new activity component.
                val applicationComponent =
                    (EntryPointLookup.get(
                        ApplicationEntryPoint::class.java,
                        w_2.p((source as ComponentActivity).applicationContext),
                    ) as TransportComponent).self
                // A new ActivityComponentImpl is made per call, built only from the application
                // component.
                val activityComponent = ActivityComponentImpl(applicationComponent)

                // modelClass is not consulted on this branch. The same ActivityComponentViewModel
                // comes back whatever class was requested, so a caller asking for another type
                // gets ClassCastException when using the result.
                return ActivityComponentViewModel(activityComponent, callbackProvider) as T
            }
        }
    }
}
