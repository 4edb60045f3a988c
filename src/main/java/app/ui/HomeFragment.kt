/*
 * Builds the home screen: a banner pager with a dot-style tab strip, a horizontal pinned-news
 * strip, a grid of hotlinks, a ticket payment block and a pager of virtual cards, all driven by
 * LiveData in view models shared with the activity. onCreateView binds the views, builds the
 * hotlink list from feature flags and registers observers. When banners or news finish loading,
 * setupBanners or setupNews rebuild that block. Each partnerCards emission calls
 * setupVirtualCards, which the initialized flag limits to one run per view. onViewCreated then
 * acts on the launch arguments, and every bottom sheet is shown through the child fragment manager
 * kept in mFragmentManager.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.adapters.HomeHotlinksGridAdapter
import app.cardlist.MainListAdapter
import app.adapters.PinnedNewsAdapter
import app.cardlist.VirtualCardAdapter
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.utils.Logger
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.api.models.banner.Banner
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.HomeFragmentViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.TicketViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.DynamicGridView
import ru.cyvezo.transport.utils.LooperLayoutManager
import ru.cyvezo.transport.utils.SettingsKeys
import kotlin.math.abs

/**
 * The constructor arguments are read only in onViewCreated and showErrorMessage. ticketUrlKey
 * fills the "{id}" slot of the feature ticket URL, ticketCode starts the ticket flow, and enabled
 * opens the first virtual-card sheet. cityName becomes the toolbar title. A fragment recreated
 * through the no-argument constructor gets blank or false values, so it takes none of these launch
 * paths.
 */
class HomeFragment(val cityName: String, val ticketUrlKey: String?, val ticketCode: String?, var enabled: Boolean) : InjectableFragment2() {

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this("", null, null, false)

    lateinit var newsScroller: RecyclerView
    lateinit var bannersScroller: ViewPager2
    lateinit var hotlinksTable: DynamicGridView
    lateinit var hotlinksTableContainer: FrameLayout
    lateinit var virtualCardScroller: ViewPager2
    lateinit var compositePageTransformer: CompositePageTransformer
    lateinit var virtualCardAdapter: VirtualCardAdapter
    lateinit var ticketFrame: ConstraintLayout
    /**
     * Reset to false in each onCreateView and set to true at the end of setupVirtualCards, so a
     * new view gets one full pager setup.
     */
    var initialized = false
    /**
     * Kept so the previous mediator can be detached before setupBanners attaches a new one; only
     * one mediator then drives the tab strip.
     */
    private var bannerMediator: TabLayoutMediator? = null
    lateinit var tabLayout: TabLayout
    lateinit var userName: TextView
    lateinit var helloText: TextView
    lateinit var mainView: View
    lateinit var footerFrame: FrameLayout
    lateinit var footerText: TextView
    var mMainSheet: MainBottomSheetFragment? = null
    var mPaySheet: PayBottomSheetFragment? = null
    /**
     * Created in onCreateView and replaced by showVirtualCardFirstBannerSheet each time that
     * method shows it.
     */
    lateinit var mVirtualCardFirstBannerBottomSheetDialogFragment: VirtualCardFirstBannerSheet
    var mTicketPaySheet: PaymentDialog? = null
    var mListSheet: VirtualCardRestoreMessageFragment? = null
    /**
     * Assigned only when a news teaser is shown; reading it before then throws, which is why
     * setupNews checks it inside a try.
     */
    lateinit var mNewsTeaserBanner: NewsTeaserBannerFragment
    /**
     * Holds childFragmentManager, so every sheet shown here belongs to this fragment rather than
     * to the activity.
     */
    lateinit var mFragmentManager: FragmentManager
    /**
     * Hotlink item types from HomeHotlinksGridAdapter, filled in onCreateView; setupBanners and
     * the hotlinks padding read whether it is empty.
     */
    var hotlinkItems: List<Int> = listOf()

    val spanCount: Int = 3
    val noSelection = -1
    val noValue = -2

    var showFirstBanner: Boolean = true

    /**
     * A sheet that was never created counts as not visible.
     */
    val isMainSheetVisible: Boolean
        get() = (this.mMainSheet?.isVisible == true)

    /**
     * True only when neither the main sheet, the overlay nor a pay sheet is showing.
     */
    val isNoSheetOpen: Boolean
        get() = !this.isMainSheetVisible && !this.isOverlayShowing() && !this.isSheetShowing

    val isSheetShowing: Boolean
        get() = ((this.mPaySheet?.isVisible == true) || (this.mTicketPaySheet?.isVisible == true))

    // The pay sheet's NFC view may not be created yet; any failure counts as "not visible".
    val isNfcProcessVisible: Boolean
        get() = try {
            // The pay sheet must be visible and its NFC view must be VISIBLE as well; a null sheet
            // or view yields false.
            this.mTicketPaySheet?.isVisible == true && this.mTicketPaySheet?.nfcProcess?.visibility == View.VISIBLE
        } catch (e: Exception) {
            false
        }

    /**
     * These models are scoped to the activity, so their data outlives this fragment's view and is
     * shared with the activity's other screens.
     */
    val bannersViewModel: BannersViewModel by activityViewModels()
    val newsViewModel: NewsViewModel by activityViewModels()
    val ticketViewModel: TicketViewModel by activityViewModels()
    val virtualCardViewModel: VirtualCardViewModel by activityViewModels()
    val regionMapViewModel: RegionMapViewModel by activityViewModels()
    val servicesViewModel: ServicesViewModel by activityViewModels()
    val sharedVirtualCardIssueViewModel: SharedVirtualCardIssueViewModel by activityViewModels()
    /**
     * Scoped to this fragment only; it supplies the footer text and the loading state.
     */
    val homeViewModel: HomeFragmentViewModel by viewModels()

    /**
     * Duplicate ids are dropped, so [id 1, id 2, id 1] gives two pages and two tab dots. An empty
     * or null list stays empty.
     */
    fun setupBanners() {
        var bannerList = listOf<Banner>()
        if (!bannersViewModel.banners.value.isNullOrEmpty()) {
            bannerList = (bannersViewModel.banners.value ?: listOf()).distinctBy { it.id }
        }

        // The pager shows when the main mode is off, or the banner block flag is on with banners
        // present, and also the map is enabled or banners exist. Example: main off, map on and no
        // banners gives a visible pager with an empty adapter.
        if ((!AppState.isMainEnabled2 || (FeatureFlags.isBannerBlockEnabled && bannerList.isNotEmpty())) && (App.mapEnabled || bannerList.isNotEmpty())) {
            // The gap under the user name depends on whether the news strip sits between the name
            // and the banners.
            if (newsScroller.visibility == View.GONE) {
                userName.setPadding(0, 0, 0, AppUtils.dpToPx(0))
            } else {
                userName.setPadding(0, 0, 0, AppUtils.dpToPx(10))
                newsScroller.setPadding(0, 0, 0, AppUtils.dpToPx(0))
            }
            bannersScroller.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            // A new adapter is built on every call, so the click listener is set again further
            // down.
            val bannerAdapter = MainListAdapter(requireContext(), bannerList)
            bannersScroller.adapter = bannerAdapter
            // ViewPager2's first child is its inner RecyclerView. The as? cast gives null for any
            // other child, and any exception is ignored.
            try {
                (bannersScroller.getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            } catch (e: Exception) {
            }
            bannerMediator?.detach()
            // The tab configurator sets nothing, so the tabs carry no text and act only as page
            // dots.
            bannerMediator = TabLayoutMediator(tabLayout, bannersScroller) { _, _ ->
            }.also { it.attach() }
            bannerAdapter.onBannerClickListener = { banner -> openUrl(banner.url) }
        } else {
            bannersScroller.visibility = View.GONE
            tabLayout.visibility = View.GONE
            if (newsScroller.visibility == View.GONE) {
                userName.setPadding(0, 0, 0, AppUtils.dpToPx(10))
            } else {
                userName.setPadding(0, 0, 0, AppUtils.dpToPx(10))
                newsScroller.setPadding(0, 0, 0, AppUtils.dpToPx(15))
            }
        }
        // With the main mode on, fewer than two banners hide the dots; one banner gives size 1 <
        // 2, so the strip is gone. With it off, the dots hide only when there are no banners.
        if ((AppState.isMainEnabled2 && bannerList.size < 2) || (!AppState.isMainEnabled2 && bannerList.isEmpty())) {
            tabLayout.visibility = View.GONE
        }
        // Bottom padding goes to whichever block follows the banners. When no banners show and a
        // ticket frame, a card pager or no hotlinks are present, only one of the ticket frame or
        // card pager is padded. Otherwise only the hotlinks grid is padded. Any failure leaves the
        // padding as it was.
        try {
            if (bannersScroller.visibility != View.GONE) {
                ticketFrame.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(0), AppUtils.dpToPx(15), AppUtils.dpToPx(15))
                virtualCardScroller.setPadding(AppUtils.dpToPx(11), AppUtils.dpToPx(0), AppUtils.dpToPx(11), AppUtils.dpToPx(15))
                hotlinksTableContainer.setPadding(0, 0, 0, AppUtils.dpToPx(2))
            } else if (ticketFrame.visibility != View.GONE || virtualCardScroller.visibility != View.GONE || hotlinkItems.isEmpty()) {
                if (ticketFrame.visibility == View.GONE) {
                    virtualCardScroller.setPadding(AppUtils.dpToPx(11), AppUtils.dpToPx(0), AppUtils.dpToPx(11), AppUtils.dpToPx(15))
                } else {
                    ticketFrame.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(0), AppUtils.dpToPx(15), AppUtils.dpToPx(15))
                }
            } else {
                hotlinksTableContainer.setPadding(0, AppUtils.dpToPx(0), 0, AppUtils.dpToPx(2))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A null news list counts as empty and hides the strip; the news flag must also be on.
     */
    fun setupNews() {
        val newsList = newsViewModel.newsList.value ?: listOf()
        if (FeatureFlags.isNewsAvailable && newsList.isNotEmpty()) {
            val layoutManager: LooperLayoutManager = LooperLayoutManager()
            layoutManager.circular = false
            val mLinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            newsScroller.layoutManager = mLinearLayoutManager

            // A new adapter is built on each call, and a tap opens that news item through the
            // activity.
            newsScroller.adapter = PinnedNewsAdapter(requireContext(), newsList)
            (newsScroller.adapter as PinnedNewsAdapter).onNewsClickListener = { news ->
                (activity as NewMainActivity).openNews(news)
            }
            newsScroller.visibility = View.VISIBLE
        } else {
            newsScroller.visibility = View.GONE
        }
        // The pending teaser is cleared before it is shown, so it appears at most once. If its
        // newsId matches no item in the list, it is dropped without being shown.
        AppUtils.pendingNewsTeaser?.let { teaser ->
            try {
                // An earlier teaser is dismissed first. The try covers the case where no teaser
                // was ever assigned.
                if (mNewsTeaserBanner.isVisible) {
                    mNewsTeaserBanner.dismiss()
                }
            } catch(e: Exception) {
            }
            val newsInfo = newsViewModel.newsList.value?.firstOrNull { it.id == teaser.newsId }
            AppUtils.pendingNewsTeaser = null
            newsInfo?.let { new ->
                NewsTeaserBannerFragment(teaser, new.title, (activity as NewMainActivity).getDialogTheme()).let { fragment ->
                    mNewsTeaserBanner = fragment
                    fragment.confirmCallback = {
                        (activity as NewMainActivity).openNews(new)
                    }
                    fragment.show(mFragmentManager, "HomeNewsTeaserBanner")
                }
            }
        }
    }

    fun setupVirtualCards() {
        // partnerCards can emit many times. This guard makes the pager, transformer and observers
        // be set up once per fragment view, so observers and page callbacks are not stacked.
        if(!initialized) {
            // The pager is set up only when the view model reports Cipurse ready. Otherwise it is
            // hidden below, and initialized still becomes true, so this view does not retry.
            if (virtualCardViewModel.isCipurseReady()) {
                // Turning off clipping and keeping 3 pages laid out on each side lets the
                // neighbouring cards show at the edges.
                virtualCardScroller.clipToPadding = false
                virtualCardScroller.clipChildren = false
                virtualCardScroller.offscreenPageLimit = 3
                virtualCardScroller.setPageTransformer(CompositePageTransformer().also { compositePageTransformer = it }.apply {
                    // Page height scales with distance from the centre: position 0 gives 0.85 + 1
                    // × 0.15 = 1.0, ±0.5 gives 0.925 and ±1 gives 0.85.
                    addTransformer { page, position ->
                        page.scaleY = 0.85f + (1 - abs(position)) * 0.15f
                    }
                })
                virtualCardScroller.adapter = virtualCardAdapter
                try {
                    (virtualCardScroller.getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                } catch (e: Exception) {
                }
                with(virtualCardAdapter) {
                    // Tapping a card scrolls to it with animation. The card menu reloads the cards
                    // with argument 0.
                    onCardClickListener = { position -> virtualCardScroller.setCurrentItem(position, true) }
                    onCardMenuClickListener = { virtualCardViewModel.loadCards(0) }
                }

                virtualCardViewModel.balanceInfo.observe(viewLifecycleOwner) {
                    virtualCardAdapter.notifyDataSetChanged()
                }
                // Keeps the adapter informed of the selected card as the user swipes.
                virtualCardScroller.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        virtualCardAdapter.onPositionChanged(position)
                    }
                })

                virtualCardAdapter.onAddCardClickListener = { showVirtualCardFirstBannerSheet() }
                // The overlay shown on busy state is hidden by this observer and by the
                // openedTicket and operationFinished observers.
                virtualCardViewModel.pendingTicket.observe(viewLifecycleOwner) {
                    if(it != null) {
                        hideOverlay()
                    }
                }
                virtualCardViewModel.openedTicket.observe(viewLifecycleOwner) {
                    if (it != null) {
                        hideOverlay()
                        // Clearing the value consumes the event. LiveData would otherwise replay
                        // it to the next observer and hide the overlay again.
                        virtualCardViewModel.openedTicket.value = null
                    }
                }
                virtualCardViewModel.pendingTickets.observe(viewLifecycleOwner) {
                    virtualCardAdapter.notifyDataSetChanged()
                }
                // A non-null purchase request opens the ticket pay sheet; null values are ignored.
                virtualCardViewModel.buyCardData.observe(viewLifecycleOwner) {
                    if (it != null) {
                        showTicketPaySheet()
                    }
                }
                virtualCardViewModel.operationFinished.observe(viewLifecycleOwner) {
                    hideOverlay()
                }

                // Restores the last chosen card when there is more than one. The user set is a
                // "|"-joined list: for "a|b|c" with "b" selected, the index is 1. Not found (-1),
                // index 0 or any exception all give page 0, and no animation is played.
                if (virtualCardAdapter.itemCount > 1) {
                    virtualCardScroller.setCurrentItem(
                        try {
                            val selected = App.lockHolder.getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(AppState.regionGroup, AppState.region), Context.MODE_PRIVATE).getString("virtual-card-selected", "")
                            val userSet = App.lockHolder.getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(AppState.regionGroup, AppState.region), Context.MODE_PRIVATE).getString("virtual-card-user-set", null)
                            val selection = ArrayList(userSet?.split("|") ?: listOf()).indexOf(selected)
                            if (selection > 0) selection else 0
                        } catch (e: java.lang.Exception) {
                            0
                        }, false
                    )
                }

                Logger.log(AppUtils.debugModule, "VCARDS UPDATE CHECK", "on Create HOME")
                val mainActivity = requireActivity() as NewMainActivity
                // The activity's refresh flag is a one-shot: it is cleared before reloadAll(true)
                // runs.
                if (mainActivity.needsRefresh) {
                    mainActivity.needsRefresh = false
                    virtualCardViewModel.reloadAll(true)
                }
                // Only true shows the overlay; hiding it is left to the ticket and operation
                // observers above.
                virtualCardViewModel._busyState.observe(viewLifecycleOwner) {
                    if(it == true) {
                        showOverlay(childFragmentManager)
                    }
                }
                // Starts the card load; the observers registered below react to the results.
                virtualCardViewModel.loadCards(0)
                with(virtualCardViewModel) {
                    userCards.observe(viewLifecycleOwner) {
                        virtualCardAdapter.notifyDataSetChanged()
                    }
                    // The pager's entries are rebuilt whenever the cards, their states or the offered cards change.
                    cardBalances.observe(viewLifecycleOwner, VirtualCardObserver3(this@HomeFragment, 7))
                    cardStatuses.observe(viewLifecycleOwner, VirtualCardObserver3(this@HomeFragment, 8))
                    cardOrder.observe(viewLifecycleOwner, VirtualCardObserver3(this@HomeFragment, 9))
                    virtualCards.observe(viewLifecycleOwner, VirtualCardObserver3(this@HomeFragment, 10))
                    cardOperations.observe(viewLifecycleOwner, VirtualCardObserver3(this@HomeFragment, 9))
                    // A card issued from the add tile goes on to its payment.
                    cardsState.observe(viewLifecycleOwner, VirtualCardObserver3(this@HomeFragment, 6))
                }
            } else {
                virtualCardScroller.visibility = View.GONE
            }
            // Set even when the pager stays hidden, so later partnerCards emissions do nothing for
            // this view.
            initialized = true
        }
    }

    /**
     * Acts only when a sheet exists and is not visible. A visible sheet is left alone, so repeated
     * taps don't stack sheets. When mTicketPaySheet is null, the comparison is false and nothing
     * is shown.
     */
    fun showTicketPaySheet() {
        if(mTicketPaySheet?.isVisible == false) {
            try {
                mTicketPaySheet?.dismiss()
            } catch(e: Exception) {
            }
            // Each showing uses a fresh dialog with the activity's dialog theme.
            mTicketPaySheet = PaymentDialog((activity as NewMainActivity).getDialogTheme())
            mTicketPaySheet?.show(mFragmentManager, "TicketPayBottomSheetDialogFragment")
        }
    }

    fun showVirtualCardFirstBannerSheet() {
        // Reported as shown before the visibility check, so it runs even when the sheet is already
        // up.
        virtualCardViewModel.onFirstBannerShown()
        if(!mVirtualCardFirstBannerBottomSheetDialogFragment.isVisible) {
            try {
                mVirtualCardFirstBannerBottomSheetDialogFragment.dismiss()
            } catch(e: Exception) {
            }
            mVirtualCardFirstBannerBottomSheetDialogFragment = VirtualCardFirstBannerSheet((activity as NewMainActivity).getDialogTheme())
            mVirtualCardFirstBannerBottomSheetDialogFragment.show(mFragmentManager, "VirtualCardFirstBannerBottomSheetDialogFragment")
        }
    }

    /**
     * Restores the toolbar to the city title with the up button off.
     */
    override fun showErrorMessage() {
        (activity as NewMainActivity).setHomeUpEnabled(false)
        (activity as NewMainActivity).updateToolbar(
            cityName,
            true,
            null,
            true
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_main2, container, false)
        // A new adapter for each view, since the pager and its observers are rebuilt with the
        // view.
        virtualCardAdapter = VirtualCardAdapter(requireContext())
        // Lets setupVirtualCards run again for this new view.
        initialized = false
        mFragmentManager = childFragmentManager
        (activity as NewMainActivity).getDialogTheme()
        virtualCardViewModel
        requireContext()
        mVirtualCardFirstBannerBottomSheetDialogFragment = VirtualCardFirstBannerSheet((activity as NewMainActivity).getDialogTheme())
        // This restore-message sheet cannot be cancelled by the user.
        mListSheet = VirtualCardRestoreMessageFragment((activity as NewMainActivity).getDialogTheme(), 6, true).apply { canCancel = false }
        // The order of the hotlinks follows the order of these checks. Example: region 62 with
        // card mode and news gives [resident card, transport card, news]. The local list shadows
        // the field until it is assigned below.
        val hotlinkItems = mutableListOf<Int>()
        if (FeatureFlags.hasAnyCardMode){
            hotlinkItems.add(HomeHotlinksGridAdapter.getResidentCardItemType())
            if (AppState.region == 62) {
                hotlinkItems.add(HomeHotlinksGridAdapter.getTransportCardItemType())
            }
        }
        if(AppState.region != 62 && FeatureFlags.hasAnyCardMode && FeatureFlags.canUseCardMode2) {
            hotlinkItems.add(HomeHotlinksGridAdapter.getFaqItemType())
        }
        if(FeatureFlags.isNewsAvailable) {
            hotlinkItems.add(HomeHotlinksGridAdapter.getNewsItemType())
        }
        if(FeatureFlags.canShowFaq()) {
            hotlinkItems.add(HomeHotlinksGridAdapter.getHistoryItemType())
        }

        // Published to the field so that setupBanners and the padding checks see the same list.
        this.hotlinkItems = hotlinkItems

        mainView = view.findViewById(R.id.content)
        hotlinksTableContainer = view.findViewById(R.id.hotlinks_table_container)
        if (FeatureFlags.canUseCards) {
            mainView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, null))
        } else {
            mainView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.grey_bg, null))
        }
        footerFrame = view.findViewById(R.id.footerFrame)
        footerText = view.findViewById(R.id.footerText)
        // An observed null is skipped, and a blank name hides the footer; nothing here makes it
        // visible again.
        with(homeViewModel) {
            with(cityName) {
                observe(viewLifecycleOwner) { regionMap ->
                    regionMap?.let {
                        footerText.text = it
                        if (it.isNullOrBlank()) {
                            footerFrame.visibility = View.GONE
                        }
                    }
                }
            }

            with(isLoading) {
                observe(viewLifecycleOwner) {
                    // Hides the activity's loading indicator once the home model stops loading.
                    if(it == false) {
                        (requireActivity() as NewMainActivity).hideLoading()
                    }
                }
            }
        }
        userName = view.findViewById(R.id.userName)
        helloText = view.findViewById(R.id.helloText)
        // Builds the full name only when the banners flag is on. A first name "Ann" with no last
        // name trims to "Ann". With neither name, the text is empty and both labels are hidden
        // below.
        userName.text = if (FeatureFlags.isBannersEnabled){if ((AppState.firstName.orEmpty().length) > 0 || (AppState.lastName.orEmpty().length) > 0) "${AppState.firstName.orEmpty()} ${AppState.lastName.orEmpty()}".trim() else ""} else ""
        userName.setOnClickListener {
            (requireActivity() as NewMainActivity).openProfile()
        }
        if (userName.text.isEmpty()) {
            userName.visibility = View.GONE
            helloText.visibility = View.GONE
        }

        // LiveData delivers to these observers only after the view lifecycle reaches started,
        // which is after this method returns. So the scrollers bound further down are already set
        // when setupBanners or setupNews runs.
        with(bannersViewModel) {
            with(isLoading) {
                observe(viewLifecycleOwner) {
                    if(it == false) {
                        setupBanners()
                    }
                }
            }
        }

        with(newsViewModel) {
            with(isLoading) {
                observe(viewLifecycleOwner) {
                    if(it == false) {
                        setupNews()
                    }
                }
            }
        }

        newsScroller = view.findViewById(R.id.newsScroller)
        bannersScroller = view.findViewById(R.id.bannersScroller)
        tabLayout = view.findViewById(R.id.tabLayout)
        val fadeView = view.findViewById<View>(R.id.fadeView)!!
        fadeView.visibility = View.GONE
        // The fade shows only while the news strip can scroll back to the left, that is, after the
        // user moves off its start.
        newsScroller.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                fadeView.visibility = if (recyclerView.canScrollHorizontally(-1)) View.VISIBLE else View.GONE
            }
        })
        view.findViewById<CardView>(R.id.regionMapCard).setOnClickListener {
            (requireActivity() as NewMainActivity).openRegionMap()
        }

        ticketFrame = view.findViewById(R.id.ticketFrame)
        // The ticket block needs both the card flag and the map.
        if(FeatureFlags.isCardFlagEnabled && App.mapEnabled) {
            mTicketPaySheet = PaymentDialog((activity as NewMainActivity).getDialogTheme())

            ticketFrame.visibility = View.VISIBLE
            with(ticketViewModel) {
                // The shared model would replay old values to these new observers. Clearing them
                // keeps a stale ticket page or alert from opening.
                errorMessage.value = ""
                selectedTicket.value = null
            }
            with(ticketViewModel) {
                with(selectedTicket) {
                    observe(this@HomeFragment.viewLifecycleOwner) {
                        if(!it.isNullOrEmpty()) {
                            // The "{id}" slot in the feature ticket URL is filled with the
                            // selected id. A template "host/t/{id}" with "42" gives "host/t/42". A
                            // missing template gives "", which openUrl ignores.
                            openTicketUrl((FeatureFlags.features?.ticketUrl ?: "").replace("{id}", it))
                        }
                    }
                }
                with(errorMessage) {
                    observe(this@HomeFragment.viewLifecycleOwner) {
                        if(!it.isNullOrEmpty()) {
                            requireActivity().runOnUiThread {
                                (requireActivity() as NewMainActivity).showEmptyAlert()
                            }
                        }
                    }
                }
                with(events) {
                    observe(this@HomeFragment.viewLifecycleOwner) {
                        if(it != null) {
                            showTicketPaySheet()
                        }
                    }
                }
            }
            val ticketPayButton = view.findViewById<View>(R.id.torniqetPayButton)
            val cancelTicketButton = view.findViewById<View>(R.id.cancelTicketButton)
            ticketPayButton.setOnClickListener {
                showTicketPaySheet()
            }
            cancelTicketButton.setOnClickListener {
                // Dismissing with state loss allowed does not throw if the state has already been
                // saved.
                mTicketPaySheet?.dismissAllowingStateLoss()
            }
        } else {
            ticketFrame.visibility = View.GONE
        }
        hotlinksTable = view.findViewById<DynamicGridView>(R.id.hotlinks_table).also {
            it.adapter = HomeHotlinksGridAdapter(requireContext(), this.hotlinkItems)
        }
        // At this point the banner pager's visibility still comes from the layout, because
        // setupBanners has not run yet.
        try {
            if (bannersScroller.visibility == View.GONE && this.hotlinkItems.isNotEmpty()) {
                hotlinksTableContainer.setPadding(0, AppUtils.dpToPx(10), 0, 0)
            } else {
                hotlinksTableContainer.setPadding(0, 0, 0, 0)
            }
        } catch (e: Exception) {}
        hotlinksTable.adapter.let {
            (it as HomeHotlinksGridAdapter).onItemClickListener = { itemType ->
                (requireActivity() as NewMainActivity).openService(itemType)
            }
        }
        // An empty hotlink list hides the whole grid.
        if(hotlinksTable.adapter.isEmpty) {
            hotlinksTable.visibility = View.GONE
        }

        if(!FeatureFlags.canUseCards) {
            view.findViewById<View>(R.id.VirtualCardInfo).visibility = View.GONE
        }
        virtualCardScroller = view.findViewById(R.id.cardScroller)
        if (virtualCardViewModel.isCipurseReady()){
            with(virtualCardViewModel) {
                // Every emission calls setupVirtualCards, but its initialized flag limits the work
                // to the first one.
                partnerCards.observe(viewLifecycleOwner) {
                    setupVirtualCards()
                }
            }
        } else {
            virtualCardScroller.visibility = View.GONE
        }
        setHasOptionsMenu(true)
        return view
    }

    override fun onPause() {
        super.onPause()
        if(FeatureFlags.isCardFlagEnabled && App.mapEnabled) {
            // This removes every observer of the warning for the view owner. Warnings are then
            // shown only between resume and pause.
            ticketViewModel.cardTermsWarning.removeObservers(viewLifecycleOwner)
        }
    }

    override fun onResume() {
        super.onResume()
        if(FeatureFlags.isCardFlagEnabled && App.mapEnabled) {
            with(ticketViewModel) {
                with(cardTermsWarning) {
                    // Re-added on each resume. LiveData redelivers a warning that is still set, so
                    // it shows again after each resume.
                    observe(viewLifecycleOwner) {
                        if (it != null) {
                            (requireActivity() as NewMainActivity).showCardTermsWarning(it)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A ticket key takes priority over every other launch argument.
            if (ticketUrlKey != null) {
                var ticketUrl = ""
                try {
                    // A null feature set throws here and is caught, which leaves the URL empty so
                    // that nothing opens.
                    FeatureFlags.features!!.ticketUrl?.let { ticketUrl = it }
                } catch (e: Exception) {
                }
                openTicketUrl(ticketUrl.replace("{id}", ticketUrlKey))
            } else {
                ticketCode?.let { code ->
                    ticketViewModel.launchFlow(0, code)
                }
                // Without the first-banner request, a retry snackbar shows only if this tab is
                // selected. In card mode 1 with no user cards, it is also suppressed while the NFC
                // view is visible.
                if (enabled) {
                    showVirtualCardFirstBannerSheet()
                } else if ((requireActivity() as NewMainActivity).isCurrentTabSelected()) {
                    if (FeatureFlags.canUseCardMode1 && virtualCardViewModel.userCards.value.isNullOrEmpty() && !virtualCardViewModel.hasUserCards()
                    ) {
                        if (!(requireActivity() as NewMainActivity).isNfcProcessVisible()) {
                            (requireActivity() as NewMainActivity).showRetrySnackbar()
                        }
                    } else {
                        (requireActivity() as NewMainActivity).showRetrySnackbar()
                    }
                }
            }
        } catch(e: Exception) {
        }

        if(virtualCardViewModel.isCipurseReady()) {
            val model = virtualCardViewModel
            // Launched in the view model's scope, so the sync is tied to the activity-scoped model
            // rather than to this view.
            model.viewModelScope.launch {
                model.syncData()
            }
        }

        if(FeatureFlags.isNewsEnabled) {
            val model = virtualCardViewModel
            model.viewModelScope.launch {
                model.getCardFields()
            }
        }
    }

    fun openTicketUrl(ticketForm: String) {
        // Runs in the fragment's lifecycle scope, which is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            openUrl(ticketForm)
        }
    }

    fun openUrl(url: String) {
        try {
            if (url.length > 0) {
                val urlText = if(!url.startsWith("http://") && !url.startsWith("https://")) "http://$url" else url
                val intent1 = Intent()
                intent1.action = "android.intent.action.VIEW"
                intent1.data = Uri.parse(urlText)
                requireContext().startActivity(intent1)
            }
        } catch (e: Exception) {
        }
    }

    // ─── the region map flow (RegionMapLoader / RegionMapCloser) ───
    /** Set once the main sheet has been shown over the region map. */
    var isSheetShown = false
    /** Rebuilds the banner and news blocks, e.g. after the region map sheet closes. */
    fun updateUi() {
        // setupBanners pads from the news strip's current visibility, so here it sees the state
        // from before setupNews runs.
        setupBanners()
        setupNews()
    }
    /** Refreshes the home blocks behind the main sheet before it is shown. */
    fun updateSheet() = updateUi()

    // ─── the ticket web page (TicketFragmentLoader / WebPageFragment) ───
    /** The ticket page shown over the home screen, or null when none is open. */
    var ticketFragment: WebPageFragment? = null
    /** Removes an open ticket page before another one is added. */
    fun clearCurrentFragment() {
        // The removal commit runs asynchronously, but the field is cleared right away, so a new
        // page can be tracked at once.
        ticketFragment?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        ticketFragment = null
    }
    /** Closes the ticket page and puts the home toolbar back. */
    fun closeMap() {
        ticketFragment?.let {
            // The page slides out to the left while the screen underneath holds still.
            childFragmentManager.beginTransaction().setCustomAnimations(R.anim.screen_hold, R.anim.screen_exit_left).remove(it).commit()
        }
        ticketFragment = null
        (activity as NewMainActivity).setHomeUpEnabled(false)
        (activity as NewMainActivity).updateToolbar(regionMapViewModel.mapName.value ?: "", true, null, true)
    }

    /** The waiting-operation banner; VirtualCardObserver3 shows it and sets its text. */
    val waitingOperationNotificationContainer: View get() = requireView().findViewById(R.id.notification)
    /**
     * Both getters look the view up on each call, and requireView throws when no view exists.
     */
    val waitingOperationNotificationText: TextView get() = requireView().findViewById(R.id.notification_text)
}
