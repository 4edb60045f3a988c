/*
 * Shows the user's virtual cards in a swipeable list inside a parent ProfileFragment, and joins
 * Hilt injection by wrapping its context and building a component manager lazily. Attaching wraps
 * the context and injects once. onCreateView then builds the sheet helpers, list adapter, swipe
 * helper and listeners, and ties three view-model states to the view lifecycle. The view model
 * comes from a lazy holder. Once the view exists a delayed task is posted, and the menu's home
 * action hides the keyboard before handing navigation back to the parent.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.cardlist.VirtualCardListAdapter
import dagger.hilt.internal.Preconditions
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.main.ProfileFragment
import app.api.ApiException
import app.review.ReviewUtils
import app.touch.AdapterSwipeCallback
import appupdate.ViewModelLazy
import kotlin.jvm.internal.Intrinsics
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.R

class VirtualCardsFragment : Fragment(), GeneratedComponentManager<Any> {

    /**
     * Built in onCreateView; the accessor below throws on null, so it may only be read after the
     * view has been created.
     */
    var pagerAdapter: CardSheetLauncher? = null
    var stateHolder: VirtualCardRestoreBottomSheetFragment? = null
    var childFragments: FragmentManager? = null

    var componentInjected = false
    var contextWrapper: FragmentContextWrapper? = null
    var contextReady = false
    /**
     * Volatile so that the double-checked creation in generatedComponent sees a manager published
     * by another thread.
     */
    @Volatile var componentManager: ActivityComponentManager? = null
    val lock = Any()
    /**
     * Shared by both onAttach overloads, so only the first attach performs the component lookup.
     */
    var injectedFlag = false
    /** Set once the delayed first refresh of the cards has been started. */
    var initialized = false

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: VirtualCardListAdapter
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Reading it before it is set throws, and the catch in refreshPayPriority absorbs that.
     */
    lateinit var virtualCardsSettingsFragment: PayPriorityFragment

    /**
     * getViewModel and viewModel both read this holder's value rather than keeping a view model of
     * their own.
     */
    val viewModelLazy = ViewModelLazy(
        VirtualCardViewModel::class,
        ActivityStoreProvider(this, 0),
        ActivityStoreProvider(this, 2),
        ActivityStoreProvider(this, 1)
    )

    fun getViewModel(): VirtualCardViewModel = viewModelLazy.value
    @get:JvmName("viewModelValue")
    val viewModel: VirtualCardViewModel get() = viewModelLazy.value
    val mVirtualCardBottomSheetDialogViewer: CardSheetLauncher get() = pagerAdapter!!
    /** The restore sheet built in onCreateView. */
    val mVirtualCardRestoreBottomSheetDialogFragment: VirtualCardRestoreBottomSheetFragment get() = stateHolder!!

    /**
     * Creates the wrapper at most once, around whatever base context the fragment has at that
     * moment, and records contextReady from that same base context.
     */
    private fun ensureContext() {
        if (contextWrapper == null) {
            val context = super.getContext()
            contextWrapper = FragmentContextWrapper(context, this)
            contextReady = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Double-checked locking: the unlocked null check skips the lock once the manager exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Returns null only while the fragment has no base context and contextReady is false;
        // otherwise callers get the wrapper, created here if needed.
        if (super.getContext() == null && !contextReady) return null
        ensureContext()
        return contextWrapper
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // ReviewUtils supplies the factory and is handed the fragment's default one.
        return ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
    }

    /**
     * Acts only while the settings fragment is visible: it stores priority pay as enabled, then
     * reads the stored value back into the switch so the UI shows what was saved. Any exception is
     * swallowed, including one from reading the settings fragment before it is assigned.
     */
    fun refreshPayPriority() {
        try {
            val fragment: Fragment = virtualCardsSettingsFragment
            if (fragment.isVisible) {
                val settingsFragment = virtualCardsSettingsFragment
                val settings = AppState.settings
                SecureSettings.setVirtualCardPriorityPay(true)
                val payPrioritySwitch = settingsFragment.payPrioritySwitch
                val priorityPay = SecureSettings.isVirtualCardPriorityPay()
                payPrioritySwitch.isChecked = priorityPay
            }
        } catch (_: Exception) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContext()
        if (!injectedFlag) {
            injectedFlag = true
            val managerEntry = generatedComponent()
            (managerEntry as ScreenEventListener).javaClass
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val c = contextWrapper
        // Fails when the fragment was already attached with a wrapper whose underlying context is
        // a different activity; a first attach, with no wrapper yet, always passes.
        Preconditions.checkState(
            c == null || ActivityComponentManager.unwrapContext(c) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureContext()
        if (!injectedFlag) {
            injectedFlag = true
            val managerEntry = generatedComponent()
            (managerEntry as ScreenEventListener).javaClass
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            // Failures while inflating the menu or wiring the help item are caught and ignored.
            inflater.inflate(R.menu.virtual_cards_menu, menu)
            val item = menu.findItem(R.id.help)
            // The help item's clicks go through its action view, so nothing is wired when the item
            // or its action view is missing.
            if (item != null) {
                val actionView = item.actionView
                if (actionView != null) {
                    actionView.setOnClickListener(ClickDispatcher2(this, 18))
                }
            }
        } catch (_: Exception) {}
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, group, bundle)

        // The sheet launcher and restore sheet are rebuilt on every view creation using the
        // activity's current UI mode; the host must be a NewMainActivity or the casts fail.
        val childManager = getChildFragmentManager()
        val uiMode = (activity as NewMainActivity).getUiMode()
        val model = getViewModel()
        val context = requireContext()
        pagerAdapter = CardSheetLauncher(childManager, uiMode, model, context)

        val mainActivity = activity as NewMainActivity
        val sheetMode = mainActivity.getUiMode()
        stateHolder = VirtualCardRestoreBottomSheetFragment(sheetMode)

        val view = inflater.inflate(R.layout.fragment_virtual_cards, group, false)
        childFragments = getChildFragmentManager()
        adapter = VirtualCardListAdapter(requireContext(), this)
        recyclerView = view.findViewById(R.id.cards_recycler)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Swipe gestures on rows reach the adapter through this callback, attached once the
        // adapter is set on the list.
        val touchCallback = AdapterSwipeCallback(adapter, requireContext())
        val touchHelper = ItemTouchHelper(touchCallback)
        itemTouchHelper = touchHelper
        touchHelper.attachToRecyclerView(recyclerView)

        // The adapter reports reordering, long clicks, clicks and selection back to this fragment
        // through these four listeners.
        adapter.onOrderChangedListener = VirtualCardSelectListener(0, this)
        adapter.onItemLongClickListener = CardDialogHandler(this, 0)
        adapter.onItemClickCallback = CardDialogHandler(this, 1)
        adapter.onItemSelectedListener = VirtualCardSelectListener(1, this)

        // The observers are tied to the view lifecycle owner rather than the fragment, so they end
        // with the view and a recreated view does not stack duplicates.
        getViewModel().refreshingState.observe(getViewLifecycleOwner(), CardListObserver(this, 0))
        getViewModel().cardNumbersState.observe(getViewLifecycleOwner(), CardListObserver(this, 1))
        getViewModel().colorState.observe(getViewLifecycleOwner(), CardListObserver(this, 2))

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)

        // With the map enabled, the parent shows loading, and an unauthorized user is sent back
        // with an error. Otherwise the parent's hide job starts straight away. Each call needs the
        // parent to be a ProfileFragment.
        if (App.mapEnabled) {
            val pf = requireParentFragment()
            (pf as ProfileFragment).showLoading()
            if (!AppUtils.isAuthorized()) {
                (requireParentFragment() as ProfileFragment).launchHideJob()
                (requireParentFragment() as ProfileFragment).handleBackPress()
                (requireParentFragment() as ProfileFragment).handleError(ApiException(-2))
            }
        } else {
            (requireParentFragment() as ProfileFragment).launchHideJob()
        }
        return view
    }

    /**
     * Views inflated through the returned inflater get the Hilt context wrapper as their context.
     */
    override fun onGetLayoutInflater(bundle: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(bundle)
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        // Back navigation reaches the parent even when hiding the keyboard fails, for example with
        // no focused view, where the non-null assertion throws and is caught. The superclass
        // result is returned unchanged.
        if (item.itemId == android.R.id.home) {
            try {
                val systemService = requireActivity().getSystemService("input_method") as InputMethodManager
                val currentFocus = requireActivity().currentFocus
                systemService.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            } catch (_: Exception) {}
            (requireParentFragment() as ProfileFragment).handleBackPress()
        }
        return result
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The posted task runs 200 milliseconds later on the main thread, after onViewCreated has
        // returned.
        Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(this, 2), 200L)
    }
}
