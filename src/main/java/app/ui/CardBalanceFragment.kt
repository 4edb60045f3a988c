/*
 * Shows one transport card as a pager of per-sector balance pages, with a card header (name,
 * number, colour, favourite star), a strip of sector icons that tracks the pager, and toolbar
 * actions. All setup happens in onCreateView: it reads check results from the activity-scoped
 * SharedCardInfoViewModel, builds the pager adapter, wires the icons, picks a starting page and
 * subscribes to LiveData that later redraws the header or refreshes the host. Navigation and
 * refresh calls go to a FastPayActivity when App.appVisible is true, and otherwise to a parent
 * TransportCardFragment, so the fragment must sit in the matching host. It also writes back to the
 * shared view model, clearing leftover operation state each time the view is built.
 */
package app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.cardlist.CardCheckAdapter
import app.main.TransportCardFragment
import androidx.core.content.ContextCompat
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.fragment.CardBalanceFragmentViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus

/**
 * initialSector chooses the page to open on; when it is null, onCreateView instead opens the first
 * sector that has operation info and is not yet in shownSectors.
 */
class CardBalanceFragment(private val initialSector: Int? = null) : InjectableFragment(0) {

    /**
     * Only this view model is scoped to the fragment; the other three are activity-scoped and
     * shared with other screens of the same activity.
     */
    val cardBalanceViewModel: CardBalanceFragmentViewModel by viewModels()

    val sharedViewModel: SharedCardInfoViewModel by activityViewModels()

    val favoritesViewModel: FavoriteCardsViewModel by activityViewModels()

    private val virtualCardViewModel: VirtualCardViewModel by activityViewModels()

    var pendingIndex = 0

    /**
     * Holds the sectors this fragment has already sent to sectorClicked. It lives on the fragment
     * instance, so it survives view re-creation and stops the single-sector auto-open from firing
     * again.
     */
    val shownSectors = ArrayList<Int>()
    val sectorInfoCache = HashMap<Int, Boolean>()

    lateinit var cardBody: CardView
    lateinit var cardName: TextView
    lateinit var cardNumber: TextView
    lateinit var balancePager: ViewPager2
    private var pagerAdapter: CardPagerAdapter? = null
    /** The favourites sheet launcher built in onCreateView. */
    val mFavoriteCardBottomSheetDialogViewer: CardSheetLauncher get() = pagerAdapter!!

    /**
     * Pager pages and icon-strip children share indexes with this list, so icon i always stands
     * for page i.
     */
    val sectorItems = ArrayList<CardCheckResult>()

    lateinit var sectorScroller: FrameLayout
    lateinit var sectorScrollerBackground: FrameLayout
    lateinit var sectorIconsStack: LinearLayout

    var cardFooter: View? = null

    /**
     * The menu items are nullable because the options menu may be built after the observers in
     * onCreateView first fire; those observers use ?. and drop early updates, and
     * onCreateOptionsMenu catches up from the current LiveData values.
     */
    var sectorsItem: MenuItem? = null
    var favoriteItem: MenuItem? = null
    lateinit var favoriteFlag: ImageView

    /**
     * At most one sheet is tracked; showCompleteOperationDialog dismisses a visible one before
     * replacing it.
     */
    var completeDialog: CompleteOperationBottomSheet? = null

    /**
     * Keeps the child manager so dialogs are attached as children of this fragment.
     */
    lateinit var mFragmentManager: FragmentManager

    // -------------------------------------------------------------------------
    //  Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_card_sectors, container, false)

        mFragmentManager = childFragmentManager

        // Built on every view creation with the host's current mode;
        // mFavoriteCardBottomSheetDialogViewer reads it with !!, so reading that property before
        // onCreateView throws a NullPointerException.
        pagerAdapter = CardPagerAdapter(
            childFragmentManager,
            (activity as BaseActivity).currentMode(),
            favoritesViewModel,
            requireContext(),
        )

        // The requests go out before the observers below are registered; LiveData hands the latest
        // value to a new observer, so a value that is already set is not missed.
        sharedViewModel.tripCount()
        sharedViewModel.checkOperation()

        // A null list counts as empty, so the trips item stays hidden until there is at least one
        // entry.
        sharedViewModel.tripsLiveData.observe(viewLifecycleOwner) { sectors ->
            sectorsItem?.isVisible = !sectors.isNullOrEmpty()
        }

        sharedViewModel.loadingLiveData.observe(viewLifecycleOwner) { loading ->
            if (!loading) refreshParent()
        }

        balancePager = rootView.findViewById(R.id.balance_pager)
        sectorScroller = rootView.findViewById(R.id.sector_icons_scroller)
        sectorScrollerBackground = rootView.findViewById(R.id.sector_icons_scroller_background)
        sectorIconsStack = rootView.findViewById(R.id.sector_icons_stack)
        cardFooter = rootView.findViewById(R.id.footer_layout)

        // The fragment instance can outlive its view on the back stack; without the clear,
        // rebuilding the view would add every result a second time.
        sectorItems.clear()
        // Order comes from FeatureFlags.cardSector, not from checkResults, and sectors with no
        // result are skipped; e.g. flags 1,2,3 with results for 1 and 3 give [r1, r3], so page 1
        // is sector 3.
        for (sectorItem in FeatureFlags.cardSector) {
            if (sharedViewModel.checkResults[sectorItem.sector] != null) {
                sectorItems.add(sharedViewModel.checkResults[sectorItem.sector]!!)
            }
        }

        // A non-null id opens that operation through the host; null only refreshes the host.
        cardBalanceViewModel.selectedOperationId.observe(viewLifecycleOwner) { operationId ->
            if (operationId != null) showOperation(operationId.toInt())
            else refreshParent()
        }

        val cardAdapter: CardCheckAdapter
        // When operationType equals mode, the adapter gets the virtual card's expiry status and
        // date; every other type gets NO_LIMIT and an empty date.
        if (sharedViewModel.operationType == sharedViewModel.mode) {
            cardAdapter = CardCheckAdapter(
                requireContext(),
                sectorItems,
                sharedViewModel.operationInfo,
                sharedViewModel.isSelectionMode,
                sharedViewModel.sectorDetails,
                sharedViewModel.operationType,
                virtualCardViewModel.getCardExpDateStatus(sharedViewModel.virtualCardId),
                virtualCardViewModel.getCardExpDate(sharedViewModel.virtualCardId),
            )
        } else {
            cardAdapter = CardCheckAdapter(
                requireContext(),
                sectorItems,
                sharedViewModel.operationInfo,
                sharedViewModel.isSelectionMode,
                sharedViewModel.sectorDetails,
                sharedViewModel.operationType,
                VirtualCardExpDateStatus.NO_LIMIT,
                "",
            )
        }
        // Both callbacks point at this fragment and differ only in the index passed, 0 or 1.
        cardAdapter.callback1 = CardOptionsCallback(this, 0)
        cardAdapter.callback2 = CardOptionsCallback(this, 1)
        balancePager.adapter = cardAdapter

        // The icon strip and its background appear only when there are two or more sectors; with
        // one sector they are removed from layout.
        if (sectorItems.size > 1) {
            sectorIconsStack.visibility = View.VISIBLE
            sectorScroller.visibility = View.VISIBLE
            sectorScrollerBackground.visibility = View.VISIBLE

            sectorItems.forEachIndexed { index, card ->
                val imageView = ImageView(requireContext())
                try {
                    // getIdentifier returns 0 when no drawable named "ic_sector_<sector>" exists;
                    // throwing on 0 sends a missing icon and a lookup error to the same ic_expand
                    // fallback.
                    val resId = resources.getIdentifier(
                        "ic_sector_" + card.state.sector,
                        "drawable",
                        requireContext().packageName,
                    )
                    if (resId == 0) throw Exception()
                    imageView.setImageResource(resId)
                } catch (ignored: Exception) {
                    // Fallback to generic icon
                    imageView.setImageResource(R.drawable.ic_expand)
                }

                // adjustViewBounds keeps the aspect ratio while maxHeight caps each icon at 40 dp,
                // and weight 1 splits the strip's width equally.
                imageView.adjustViewBounds = true
                // Inserting at index keeps the child order the same as the pager order.
                sectorIconsStack.addView(imageView, index)
                (imageView.layoutParams as LinearLayout.LayoutParams).let { params ->
                    params.weight = 1.0f
                    imageView.maxHeight = AppUtils.dpToPx(40)
                    imageView.layoutParams = params
                }

                imageView.setOnClickListener {
                    balancePager.setCurrentItem(index, true)
                }
            }

            try {
                // Posted so the stack has been measured; before layout its width is still 0.
                sectorScroller.post {
                    sectorScroller.scrollTo((sectorIconsStack.width * 1.5).toInt(), 0)
                }
            } catch (ignored: Exception) {}

            // Posted, so it runs after onCreateView returns and sees the page chosen further down:
            // the current icon at full opacity, the rest at 0.7.
            balancePager.post {
                for (i in 0 until sectorIconsStack.childCount) {
                    sectorIconsStack.getChildAt(i).alpha = if (i == balancePager.currentItem) 1.0f else 0.7f
                }
            }

            // Keeps the highlight in step on every page change by dimming all icons and then
            // raising the selected one.
            balancePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    for (i in 0 until sectorIconsStack.childCount) {
                        sectorIconsStack.getChildAt(i).alpha = 0.7f
                    }
                    sectorIconsStack.getChildAt(position).alpha = 1.0f
                }
            })
        } else {
            sectorIconsStack.visibility = View.GONE
            sectorScroller.visibility = View.GONE
            sectorScrollerBackground.visibility = View.GONE
        }

        cardBody = rootView.findViewById(R.id.card_view)
        cardName = rootView.findViewById(R.id.card_name)
        cardNumber = rootView.findViewById(R.id.card_hashcode)
        favoriteFlag = rootView.findViewById(R.id.star)

        val searchView = rootView.findViewById<ViewGroup>(R.id.search)

        try {
            // The star is hidden for the mode and variant types and when the favourite list is
            // off. Otherwise a card that is already a favourite keeps the star even when
            // canAddFavorite is false, because its click listener removes it from favourites.
            if (sharedViewModel.operationType == sharedViewModel.mode ||
                sharedViewModel.operationType == sharedViewModel.variant
            ) {
                favoriteFlag.visibility = View.GONE
            } else if (!FeatureFlags.isFavoriteListEnabled) {
                favoriteFlag.visibility = View.GONE
            } else {
                val currentCards = favoritesViewModel.favoriteCards.value ?: emptyList()
                if (!FeatureFlags.canAddFavorite(currentCards) && !sharedViewModel.isFavorite) {
                    favoriteFlag.visibility = View.GONE
                } else {
                    favoriteFlag.visibility = View.VISIBLE
                }
            }
        } catch (ignored: Exception) {}

        cardNumber.text = SecureSettings.formatCardNumber(
            sharedViewModel.number,
            sharedViewModel.operationType,
            false,
        )

        if (sharedViewModel.cardLabel.isNotEmpty()) {
            cardName.text = sharedViewModel.cardLabel
        }

        // Needs cardBody, cardName and favoriteFlag, so it must stay after their findViewById
        // calls.
        updateCardAppearance()
        setHasOptionsMenu(true)

        // Show initial sector info or first shown sector
        if (initialSector != null) {
            val index = sectorItems.indexOfFirst { it.state.sector == initialSector }
            balancePager.setCurrentItem(index, true)
        } else {
            // Picks the first sector with operation info not yet in shownSectors. With several
            // sectors it only moves the pager there; e.g. items [s1, s2] with info only for s2
            // gives i = 1. With a single sector it records the sector and reports it through
            // sectorClicked.
            var i = 0
            for (item in sectorItems) {
                if (sharedViewModel.operationInfo[item.state.sector] != null &&
                    item.state.sector !in shownSectors
                ) {
                    if (sectorItems.size > 1) {
                        balancePager.setCurrentItem(i, true)
                    } else {
                        shownSectors.add(item.state.sector)
                        cardBalanceViewModel.sectorClicked(
                            sharedViewModel.number,
                            item.state.sector,
                            sharedViewModel.operationInfo[item.state.sector]!!,
                        )
                    }
                    break
                }
                // i follows the position in sectorItems, which is the pager index.
                ++i
            }
        }

        // The favourites observers are attached only for types other than mode and variant, the
        // same types that can show the star.
        if (sharedViewModel.operationType != sharedViewModel.mode &&
            sharedViewModel.operationType != sharedViewModel.variant
        ) {
            favoritesViewModel.cardInfo.observe(viewLifecycleOwner) {
                updateCardAppearance()
            }

            favoritesViewModel.isLoading.observe(viewLifecycleOwner) { loading ->
                if (!loading) refreshParent()
            }

            // Favourites always show the star; other cards show it only while canAddFavorite
            // allows it, with a null list treated as empty.
            favoritesViewModel.favoriteCards.observe(viewLifecycleOwner) { cards ->
                if (!sharedViewModel.isFavorite) {
                    if (FeatureFlags.canAddFavorite(cards ?: emptyList<Any>())) {
                        favoriteFlag.visibility = View.VISIBLE
                    } else {
                        favoriteFlag.visibility = View.GONE
                    }
                } else {
                    favoriteFlag.visibility = View.VISIBLE
                }
            }
        }

        // Each time the view is built, the selected operation, created operation and pending
        // colour left in the shared view model are reset.
        try {
            sharedViewModel.selectedOperation = null
            sharedViewModel.createdOperation = null
            sharedViewModel.pendingColor = null
        } catch (ignored: Exception) {}

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            inflater.inflate(R.menu.card_sectors, menu)

            // Taps on an item's action view do not reach onOptionsItemSelected on their own, so
            // each listener forwards the item by hand.
            favoriteItem = menu.findItem(R.id.favorite)
            favoriteItem?.actionView?.setOnClickListener {
                favoriteItem?.let { onOptionsItemSelected(it) }
            }

            sectorsItem = menu.findItem(R.id.sectors)
            if (sectorsItem != null) {
                sectorsItem?.actionView?.setOnClickListener {
                    sectorsItem?.let { onOptionsItemSelected(it) }
                }
            }

            // The favourite item is shown only while loadingLiveData currently holds true; null or
            // false hides it.
            favoriteItem?.isVisible = sharedViewModel.loadingLiveData.value == true

            // Same rule as the tripsLiveData observer, applied to the current value because that
            // observer may have fired before the menu existed.
            sectorsItem?.let { item ->
                val info = sharedViewModel.tripsLiveData.value
                item.isVisible = info != null && info.isNotEmpty()
            }
        } catch (ignored: Exception) {}
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The method always returns the base class's result; the branches below never change it.
        val shouldHandle = super.onOptionsItemSelected(item)
        // The operations item (shown while the card has operations) and the trips item (shown while it has trips).
        if (item.itemId == R.id.favorite) CardOptionsClickListener(this, 0).onClick(null)
        if (item.itemId == R.id.sectors) CardOptionsClickListener(this, 1).onClick(null)
        // Up navigation: with App.appVisible it restarts the FastPayActivity flow; otherwise the
        // parent reloads card data for mode, reprocesses the NFC tag for nfcMode, and shows its
        // card screen for every other type.
        if (item.itemId == android.R.id.home) {
            if (App.appVisible) {
                (activity as FastPayActivity).startFlow()
            } else {
                val type = sharedViewModel.operationType
                if (type == sharedViewModel.mode) {
                    val tabFragment = requireParentFragment() as TransportCardFragment
                    tabFragment.loadCardData()
                } else if (type == sharedViewModel.nfcMode) {
                    val tabFragment = requireParentFragment() as TransportCardFragment
                    tabFragment.processNfcTag(false, null)
                } else {
                    val tabFragment = requireParentFragment() as TransportCardFragment
                    tabFragment.showCardScreen(false)
                }
            }
        }
        return shouldHandle
    }

    // -------------------------------------------------------------------------
    //  Public API
    // -------------------------------------------------------------------------

    fun updateCardAppearance() {
        // For mode the colour comes from the chain profileIds[virtualCardId] to profiles to colour
        // id to cardColors[id].default; a null at any step, or an exception, leaves colorHex null
        // and falls back to the palette.
        if (sharedViewModel.operationType == sharedViewModel.mode) {
            // Virtual cards take their color from the card profile, if one is known
            val colorHex: String? = try {
                val colors = virtualCardViewModel.cardColors.value
                if (colors != null) {
                    val profiles = virtualCardViewModel.profilesState.value
                    val colorId = if (profiles != null) {
                        profiles[virtualCardViewModel.profileIds.value?.get(sharedViewModel.virtualCardId)]?.color?.id
                    } else {
                        null
                    }
                    colors[colorId]?.default
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            if (colorHex == null) {
                // The index is used only in the range 1 to size - 1; anything else falls back to
                // palette[0]. E.g. with 5 colours, index 3 gives palette[3] and index 7 gives
                // palette[0].
                val colorIndex = sharedViewModel.colorIndex
                val palette = SecureSettings.getColorArray("virtual_card_colors")
                cardBody.setCardBackgroundColor(
                    if (colorIndex > 0 && colorIndex < palette.size) palette[colorIndex] else palette[0]
                )
            } else {
                // The stored hex is kept without a leading "#", so one is added before parsing.
                cardBody.setCardBackgroundColor(Color.parseColor("#" + colorHex))
            }
            cardName.text = sharedViewModel.cardLabel
            if (!cardName.text.isNullOrEmpty()) {
                cardName.visibility = View.VISIBLE
            } else {
                cardName.visibility = View.GONE
            }
        } else {
            // The click listener is chosen from isFavorite on each call, including each cardInfo
            // update, so it switches between adding and removing.
            if (!sharedViewModel.isFavorite) {
                favoriteFlag.setOnClickListener {
                    favoritesViewModel.addFavorite(sharedViewModel.number)
                }
            } else {
                favoriteFlag.setOnClickListener {
                    favoritesViewModel.removeFavorite(sharedViewModel.number)
                }
            }
            val colorIndex = sharedViewModel.colorIndex
            val palette = SecureSettings.getColorArray("favorite_colors")
            cardBody.setCardBackgroundColor(
                if (colorIndex > 0 && colorIndex < palette.size) palette[colorIndex] else palette[0]
            )
            cardName.text = sharedViewModel.cardLabel
            favoriteFlag.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    if (sharedViewModel.isFavorite) R.drawable.ic_star_2 else R.drawable.ic_star_outline_2,
                )
            )
            if (!cardName.text.isNullOrEmpty()) {
                cardName.visibility = View.VISIBLE
            } else {
                cardName.visibility = View.GONE
            }
            try {
                // Here a hidden star is INVISIBLE, keeping its layout space, while onCreateView
                // and the favourites observer use GONE.
                if (sharedViewModel.operationType != sharedViewModel.variant &&
                    FeatureFlags.isFavoriteListEnabled &&
                    (FeatureFlags.canAddFavorite(favoritesViewModel.favoriteCards.value ?: emptyList<Any>()) ||
                        sharedViewModel.isFavorite)
                ) {
                    favoriteFlag.visibility = View.VISIBLE
                } else {
                    favoriteFlag.visibility = View.INVISIBLE
                }
            } catch (ignored: Exception) {}
        }
        // Every appearance update ends by refreshing the host.
        refreshParent()
    }

    /**
     * Routes to the host: a non-null id opens that operation, null returns to the loading or
     * balance screen with false.
     */
    fun showOperation(operationId: Int?) {
        if (App.appVisible) {
            if (operationId != null) {
                (activity as FastPayActivity).processOperation(operationId, null)
            } else {
                (activity as FastPayActivity).showLoadingScreen(false)
            }
        } else {
            if (operationId != null) {
                (requireParentFragment() as TransportCardFragment).showOperationInfo(operationId, null)
            } else {
                (requireParentFragment() as TransportCardFragment).showBalanceScreen(false)
            }
        }
    }

    /**
     * Reads isCardLocked from whichever host App.appVisible selects.
     */
    fun isSelectionMode(): Boolean {
        return if (App.appVisible) {
            (activity as FastPayActivity).isCardLocked
        } else {
            (requireParentFragment() as TransportCardFragment).isCardLocked
        }
    }

    /**
     * Called from several observers; a cast to the wrong host type throws ClassCastException, and
     * requireParentFragment throws IllegalStateException when there is no parent.
     */
    fun refreshParent() {
        if (App.appVisible) {
            (activity as FastPayActivity).refreshViews()
        } else {
            (requireParentFragment() as TransportCardFragment).refreshViews()
        }
    }

    /**
     * Logs under BALANCE_DIALOG, then builds a new sheet with isKtn passed after shouldHl,
     * followed by this fragment. An exception from construction or show, such as showing after
     * state is saved, is swallowed and no sheet appears.
     */
    fun showCompleteOperationDialog(
        expDate: Int,
        isKtn: Int,
        paymentType: Int?,
        punctuality: Int?,
        migrantCategory: Int?,
        shouldHl: Int?,
    ) {
        val tag = "BALANCE_DIALOG"
        Logger2.log(AppUtils, tag, "SHOW")

        // A previous sheet that is still visible is dismissed before the field is overwritten, so
        // this fragment shows only one at a time.
        if (completeDialog != null && completeDialog!!.isVisible) {
            completeDialog?.dismiss()
        }

        try {
            completeDialog = CompleteOperationBottomSheet(
                expDate,
                paymentType, punctuality, migrantCategory, shouldHl,
                isKtn, this,
            )
            completeDialog!!.show(mFragmentManager, "CompleteOperationBottomSheetDialogFragment")
        } catch (ignored: Exception) {}
    }
}
