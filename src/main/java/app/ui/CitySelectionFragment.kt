/*
 * Hosts a city and region picker inside a ProfileFragment parent, backed by view models that are
 * only read through holders built during construction, and by a Hilt component created on demand.
 * onCreateView binds the views, launches a coroutine in the location view model's scope and
 * subscribes observers to loading and location live data. showCitySheet and showRegionSheet open
 * bottom sheets that list maps or regions, and only when more than one exists. updateParentProfile
 * turns the combined loading flags into showing or hiding the parent's loading state. Both
 * onAttach overloads set up the wrapped context and resolve the component once, guarded by the
 * injected flag.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import appupdate.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import app.analytics2.FeatureFlags
import app.common.IndexedLambda
import app.main.ProfileFragment
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.LocationFragmentViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.ProfileViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.circleProgressView.CircleProgressView
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R

/**
 * Implements GeneratedComponentManager so the Hilt component can be reached from this fragment;
 * generatedComponent builds it lazily.
 */
class CitySelectionFragment : Fragment(), GeneratedComponentManager<Any?> {

    /**
     * Each holder is assigned in init from a view model class plus three providers, and the view
     * model is read through value.
     */
    val locationViewModel: ViewModelLazy<LocationFragmentViewModel>
    val regionMapViewModel: ViewModelLazy<RegionMapViewModel>
    val faqViewModel: ViewModelLazy<FaqViewModel>
    val newsViewModel: ViewModelLazy<NewsViewModel>
    val infoViewModel: ViewModelLazy<InfoViewModel>
    val bannersViewModel: ViewModelLazy<BannersViewModel>
    val servicesViewModel: ViewModelLazy<ServicesViewModel>
    val favoriteCardsViewModel: ViewModelLazy<FavoriteCardsViewModel>
    val profileViewModel: ViewModelLazy<ProfileViewModel>
    private val virtualCardViewModel: ViewModelLazy<VirtualCardViewModel>
    /**
     * Last city sheet shown; kept so that a sheet still visible is dismissed before a new one
     * opens.
     */
    private var citySheet: CityBottomSheet? = null
    /**
     * Wrapper returned by getContext; ensureComponentContext creates it once and this class never
     * resets it.
     */
    private var componentContext: FragmentContextWrapper? = null
    /**
     * Set together with the wrapper; when true, getContext returns the wrapper even while the base
     * context is null.
     */
    private var contextInjected = false
    lateinit var currentNameCity: TextView
    /**
     * Child fragment manager captured in onCreateView; both sheets are shown through it, so
     * calling showCitySheet or showRegionSheet before onCreateView throws on this lateinit.
     */
    private lateinit var mFragmentManager: androidx.fragment.app.FragmentManager
    lateinit var warning: View
    /**
     * Set on the first onAttach of either overload, so the component is resolved only once per
     * instance.
     */
    private var injected = false
    lateinit var root: View
    /**
     * Monitor for the double-checked creation of componentManager.
     */
    private val componentLock = Any()
    lateinit var cityDescription: TextView
    lateinit var currentNameRegion: TextView
    lateinit var cityLoadingView: CircleProgressView
    lateinit var buttonSave: Button
    lateinit var regionSelector: ImageView
    private var regionSheet: RegionBottomSheetFragment? = null
    lateinit var citySelector: ImageView
    lateinit var selectedCityFrame: View
    /**
     * Volatile, so the unlocked null test in generatedComponent sees a manager that another thread
     * has published.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null

    /**
     * Every holder is assigned here, during construction, so no view model is resolved yet; each
     * holder only receives providers bound to this fragment.
     */
    init {
        // The location view model is bound to a lazily resolved store owner
        val lazyLocation: Lazy<ViewModelStoreOwner> = lazy(
            LazyThreadSafetyMode.NONE,
            IndexedLambda(ActivityViewModelSource4(this, 27)),
        )
        // The store and extras providers share lazyLocation, so the owner is resolved at most once
        // and both read the same owner; LazyThreadSafetyMode.NONE gives that lazy no locking.
        val classLocation = LocationFragmentViewModel::class
        val storeLocation = ProviderLambda(lazyLocation, 20)
        val extrasLocation = ProviderLambda(lazyLocation, 21)
        val creationLocation = CreationExtrasLambda(10, this, lazyLocation)
        locationViewModel = ViewModelLazy(classLocation, storeLocation, creationLocation, extrasLocation)
        // The remaining holders each take three ActivityViewModelSource4 instances that differ
        // only in the integer passed with this fragment; across init these integers are distinct
        // and cover 0 to 27.
        val classRegionMap = RegionMapViewModel::class
        val storeRegionMap = ActivityViewModelSource4(this, 10)
        val factoryRegionMap = ActivityViewModelSource4(this, 19)
        val extrasRegionMap = ActivityViewModelSource4(this, 20)
        regionMapViewModel = ViewModelLazy(classRegionMap, storeRegionMap, extrasRegionMap, factoryRegionMap)
        val classFaq = FaqViewModel::class
        val storeFaq = ActivityViewModelSource4(this, 21)
        val factoryFaq = ActivityViewModelSource4(this, 22)
        val extrasFaq = ActivityViewModelSource4(this, 23)
        faqViewModel = ViewModelLazy(classFaq, storeFaq, extrasFaq, factoryFaq)
        val classNews = NewsViewModel::class
        val storeNews = ActivityViewModelSource4(this, 24)
        val factoryNews = ActivityViewModelSource4(this, 25)
        val extrasNews = ActivityViewModelSource4(this, 26)
        newsViewModel = ViewModelLazy(classNews, storeNews, extrasNews, factoryNews)
        val classInfo = InfoViewModel::class
        val storeInfo = ActivityViewModelSource4(this, 0)
        val factoryInfo = ActivityViewModelSource4(this, 1)
        val extrasInfo = ActivityViewModelSource4(this, 2)
        infoViewModel = ViewModelLazy(classInfo, storeInfo, extrasInfo, factoryInfo)
        val classBanners = BannersViewModel::class
        val storeBanners = ActivityViewModelSource4(this, 3)
        val factoryBanners = ActivityViewModelSource4(this, 4)
        val extrasBanners = ActivityViewModelSource4(this, 5)
        bannersViewModel = ViewModelLazy(classBanners, storeBanners, extrasBanners, factoryBanners)
        val classServices = ServicesViewModel::class
        val storeServices = ActivityViewModelSource4(this, 6)
        val factoryServices = ActivityViewModelSource4(this, 7)
        val extrasServices = ActivityViewModelSource4(this, 8)
        servicesViewModel = ViewModelLazy(classServices, storeServices, extrasServices, factoryServices)
        val classFavCards = FavoriteCardsViewModel::class
        val storeFavCards = ActivityViewModelSource4(this, 9)
        // 10 is already taken by the region map store provider, so this provider takes 11.
        val factoryFavCards = ActivityViewModelSource4(this, 11)
        val extrasFavCards = ActivityViewModelSource4(this, 12)
        favoriteCardsViewModel = ViewModelLazy(classFavCards, storeFavCards, extrasFavCards, factoryFavCards)
        val classProfile = ProfileViewModel::class
        val storeProfile = ActivityViewModelSource4(this, 13)
        val factoryProfile = ActivityViewModelSource4(this, 14)
        val extrasProfile = ActivityViewModelSource4(this, 15)
        profileViewModel = ViewModelLazy(classProfile, storeProfile, extrasProfile, factoryProfile)
        val classVirtualCard = VirtualCardViewModel::class
        val storeVirtualCard = ActivityViewModelSource4(this, 16)
        val factoryVirtualCard = ActivityViewModelSource4(this, 17)
        val extrasVirtualCard = ActivityViewModelSource4(this, 18)
        virtualCardViewModel = ViewModelLazy(classVirtualCard, storeVirtualCard, extrasVirtualCard, factoryVirtualCard)
    }

    /**
     * Calls showLoading on the parent when the virtual card is linked or when any of six view
     * models reports loading; a null or false flag counts as not loading. For example, if only the
     * banners flag is true, showLoading runs; if every flag is false or null, launchHideJob runs.
     * It throws if there is no parent or the parent is not a ProfileFragment.
     */
    fun updateParentProfile() {
        val isLinked = getVirtualCardViewModel().isLinkedState.value
        if (
            isLinked == true ||
            faqViewModel.value.isLoading.value == true ||
            newsViewModel.value.isLoading.value == true ||
            infoViewModel.value.isLoading.value == true ||
            servicesViewModel.value.isLoading.value == true ||
            bannersViewModel.value.loading.value == true ||
            favoriteCardsViewModel.value.isLoading.value == true
        ) {
            val fragment = requireParentFragment() as ProfileFragment
            fragment.showLoading()
        } else {
            val fragment = requireParentFragment() as ProfileFragment
            fragment.launchHideJob()
        }
    }

    fun getLocationViewModel(): LocationFragmentViewModel = locationViewModel.value

    /**
     * Double-checked locking: the unlocked test skips the monitor once the manager exists, and the
     * second test inside the lock keeps two threads from each building one.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Returns null only while there is no base context and contextInjected is false; otherwise it
     * creates the wrapper if needed and returns it instead of the raw context.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextInjected) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }

    /**
     * The factory comes from ReviewUtils, which is given this fragment and Fragment's own default
     * factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = app.review.ReviewUtils.getReviewViewModelFromFragment(
            this,
            super.defaultViewModelProviderFactory
        )

    fun getVirtualCardViewModel(): VirtualCardViewModel = virtualCardViewModel.value

    /**
     * Builds the wrapper only on the first call; later calls do nothing, even if the base context
     * has changed. contextInjected is computed from the base context at the same moment.
     */
    fun ensureComponentContext() {
        if (componentContext == null) {
            val baseContext: Context? = super.getContext()
            componentContext = FragmentContextWrapper(baseContext, this)
            contextInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Does nothing unless the maps-loading flag is exactly false, so a null flag also blocks. Any
     * visible previous sheet is dismissed first. A null maps list counts as empty, and a new sheet
     * opens only with two or more maps; with exactly one map, the old sheet is dismissed and
     * nothing replaces it.
     */
    fun showCitySheet() {
        if (getLocationViewModel().isMapsLoading.value == false) {
            val isSheetVisible: Boolean = citySheet?.isVisible == true
            if (isSheetVisible) {
                citySheet?.dismiss()
            }
            val mapsList = getLocationViewModel().maps.value
            val listToShow = mapsList ?: emptyList()
            if (listToShow.size > 1) {
                // A null city id is passed on as -1.
                val currentCityId: Int = getLocationViewModel().cityId.value?.toInt() ?: -1
                // Sizes the sheet from the root height, which is 0 if the layout has not been
                // measured yet.
                val height: Int = root.height
                val bottomSheet = CityBottomSheet(listToShow, currentCityId, height)
                citySheet = bottomSheet
                // The callback is set before show, so a selection made in the sheet reaches this
                // fragment.
                bottomSheet.cityCallback = LocationSelectionHandler(this, 0)
                bottomSheet.show(mFragmentManager, "CityBottomSheetDialogFragment")
            }
        }
    }

    /**
     * Follows the same steps as showCitySheet but has no loading gate: it dismisses a visible
     * region sheet, then opens a new one only when regionsList holds more than one region, passing
     * -1 for a null selected id.
     */
    fun showRegionSheet() {
        val sheet: RegionBottomSheetFragment? = regionSheet
        val isVisible: Boolean = sheet?.isVisible == true
        if (isVisible) {
            sheet?.dismiss()
        }
        val regionsList = getLocationViewModel().regionsList.value
        val listToShow = regionsList ?: emptyList()
        if (listToShow.size > 1) {
            val selectedRegionId: Int = getLocationViewModel().selectedRegionId.value?.toInt() ?: -1
            val height: Int = root.height
            val sheetFragment = RegionBottomSheetFragment(listToShow, selectedRegionId, height)
            regionSheet = sheetFragment
            sheetFragment.viewState = LocationSelectionHandler(this, 1)
            sheetFragment.show(mFragmentManager, "RegionBottomSheetDialogFragment")
        }
    }

    /**
     * Fragment's onAttach(Context) calls onAttach(Activity) when there is a host activity, so that
     * overload normally runs first and sets injected; here the wrapper creation is then a no-op
     * and resolution is skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        if (!injected) {
            injected = true
            // Resolving the component performs the (empty) injection
            (generatedComponent() as FeatureToggleListener).javaClass
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // mFragmentManager is set first because the sheet methods depend on it.
        super.onCreateView(inflater, container, savedInstanceState)
        mFragmentManager = childFragmentManager
        val lvm: LocationFragmentViewModel = getLocationViewModel()
        val viewModelScope = lvm.viewModelScope
        // The coroutine belongs to the location view model's scope, so it is tied to the view
        // model and not to this view.
        viewModelScope.launch { LocationLoadCoroutine(lvm) }
        val rootView = inflater.inflate(
            R.layout.fragment_city_selection,
            container,
            false,
        ) as View
        // With attachToRoot false, the inflated view has no parent, so rootView is that view
        // itself; its height later sizes the bottom sheets.
        this.root = rootView.rootView
        cityLoadingView = rootView.findViewById(R.id.city_loading)
        val loadingView = cityLoadingView
        loadingView.setSpinningBarLength(90.0f)
        loadingView.setSpinSpeed(5.0f)
        regionSelector = rootView.findViewById(R.id.region_selector)
        regionSelector.setOnClickListener(ProfileClickListener(this, 0))
        citySelector = rootView.findViewById(R.id.city_selector)
        citySelector.setOnClickListener(ProfileClickListener(this, 1))
        warning = rootView.findViewById(R.id.header_view)
        buttonSave = rootView.findViewById(R.id.button_save)
        buttonSave.setOnClickListener(ProfileClickListener(this, 2))
        // These observers use viewLifecycleOwner, so they receive values only while the view is
        // started and are removed when the view is destroyed; each gets this fragment and a
        // distinct integer.
        newsViewModel.value.isLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 2))
        faqViewModel.value.isLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 3))
        infoViewModel.value.isLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 4))
        getVirtualCardViewModel().activatedState.observe(
            viewLifecycleOwner,
            FragmentStateObserver(this, 5),
        )
        bannersViewModel.value.loading.observe(viewLifecycleOwner, FragmentStateObserver(this, 6))
        servicesViewModel.value.isLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 7))
        favoriteCardsViewModel.value.isLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 8))
        val titleView: TextView? = rootView.findViewById(R.id.selected_city_title)
        cityDescription = rootView.findViewById(R.id.selected_city_description)
        currentNameRegion = rootView.findViewById(R.id.selected_city_label)
        currentNameCity = rootView.findViewById(R.id.selected_city_name)
        currentNameCity.setOnClickListener(ProfileClickListener(this, 3))
        selectedCityFrame = rootView.findViewById(R.id.selected_city_frame)
        // Only the city views are hidden when maps are disabled; the region selector and region
        // label stay as inflated.
        if (!FeatureFlags.isMapsEnabled()) {
            citySelector.visibility = View.GONE
            cityDescription.visibility = View.GONE
            currentNameCity.visibility = View.GONE
            selectedCityFrame.visibility = View.GONE
        }
        // Ten location live data sources are observed here, with integers 11 to 18 and then 0 and
        // 1, none of them repeating those used above.
        getLocationViewModel().regionName.observe(viewLifecycleOwner, FragmentStateObserver(this, 11))
        getLocationViewModel().isRegionsLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 12))
        getLocationViewModel().hasError.observe(viewLifecycleOwner, FragmentStateObserver(this, 13))
        getLocationViewModel().unusedState.observe(viewLifecycleOwner, FragmentStateObserver(this, 14))
        getLocationViewModel().isLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 15))
        getLocationViewModel().maps.observe(viewLifecycleOwner, FragmentStateObserver(this, 16))
        getLocationViewModel().cityName.observe(viewLifecycleOwner, FragmentStateObserver(this, 17))
        getLocationViewModel().regions.observe(viewLifecycleOwner, FragmentStateObserver(this, 18))
        getLocationViewModel().isMapsLoading.observe(viewLifecycleOwner, FragmentStateObserver(this, 0))
        getLocationViewModel().regionsList.observe(viewLifecycleOwner, FragmentStateObserver(this, 1))
        // Without this call, onOptionsItemSelected would not receive menu item selections.
        setHasOptionsMenu(true)
        return rootView
    }

    /**
     * Clones the inflater around a FragmentContextWrapper, so views inflated with it get the
     * wrapped context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        val wrapper = FragmentContextWrapper(inflater, this)
        return inflater.cloneInContext(wrapper)
    }

    /**
     * The default handling always runs first and its result is returned unchanged; when the id
     * matches, the parent's back handling runs as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result: Boolean = super.onOptionsItemSelected(item)
        if (item.itemId == 16908332) {
            val fragment = requireParentFragment() as ProfileFragment
            fragment.handleBackPress()
        }
        return result
    }

    /**
     * Rejects a second attach to another activity: once a wrapper exists, the activity found from
     * it must be the same instance, or checkState throws with the message below. After that, it
     * does the same one-time setup as onAttach(Context).
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val ctx = componentContext
        val condition: Boolean = ctx == null || FragmentComponentManager.findActivity(ctx) === activity
        Preconditions.checkState(condition, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureComponentContext()
        if (!injected) {
            injected = true
            (generatedComponent() as FeatureToggleListener).javaClass
        }
    }
}
