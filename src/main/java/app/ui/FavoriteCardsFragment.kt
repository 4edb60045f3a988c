/*
 * Shows the user's favourite cards as a swipeable list inside a ProfileFragment and connects that
 * list to an activity-scoped FavoriteCardsViewModel. Hilt injection is done by hand. The context
 * wrapper and component manager are created lazily, and both onAttach overloads run the same
 * injection, guarded by injected so it happens once. onCreateView builds the card sheet launcher,
 * adapter, RecyclerView and ItemTouchHelper, then observes three LiveData streams. Loaded lists
 * refill the adapter and toggle the empty view, while error events and loading flags go to the
 * parent ProfileFragment. The parent must be a ProfileFragment and the activity a NewMainActivity,
 * or the casts throw.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.FavoriteCardsAdapter
import app.events.CardActionEvent
import app.swipe.AdapterSwipeCallback
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.ProfileFragment
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class FavoriteCardsFragment : Fragment(), GeneratedComponentManager<Any> {
    /**
     * Scoped to the activity, so other fragments of the same activity that use activityViewModels
     * get this same instance and its filter state.
     */
    val viewModel: FavoriteCardsViewModel by activityViewModels()

    lateinit var pagerAdapter: CardSheetLauncher
    lateinit var adapter: FavoriteCardsAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: TextView
    lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Created once by initContextWrapper and then reused; getContext hands it out in place of the
     * base context.
     */
    var contextWrapper: FragmentContextWrapper? = null
    var getContextFixDisabled = false
    /**
     * Volatile so that the unlocked null check in generatedComponent sees a manager published by
     * another thread.
     */
    @Volatile
    var componentManager: FragmentComponentManager? = null
    val componentManagerLock = Any()
    /**
     * Set by whichever onAttach overload runs first, so injection runs only once per fragment
     * instance.
     */
    var injected = false

    /**
     * Builds the wrapper only on the first call, so a later call keeps the first wrapper; the fix
     * flag is read at the same moment.
     */
    fun initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentContextWrapper(super.getContext(), this)
            getContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the manager exists, and the
     * locked check stops two threads from each creating a manager.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Returns null when the fragment has no base context, unless the fix flag is disabled;
     * otherwise it returns the wrapper, creating it if needed.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !getContextFixDisabled) {
            return null
        }
        initContextWrapper()
        return contextWrapper
    }

    /**
     * Wraps the default factory with Hilt's, so view models created through this fragment can be
     * injected.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The cast throws if the host activity is not a NewMainActivity.
        val navState = (activity as NewMainActivity).navigationState()
        pagerAdapter = CardSheetLauncher(childFragmentManager, navState, viewModel, requireContext())
        val rootView = inflater.inflate(R.layout.scenario_0, container, false)
        emptyView = rootView.findViewById(R.id.empty_view) // Найди TextView в layout

        // Инициализация адаптера
        adapter = FavoriteCardsAdapter(this)

        // Инициализация RecyclerView
        recyclerView = rootView.findViewById(R.id.card_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Настройка свайпов
        val swipeCallback = AdapterSwipeCallback(adapter, requireContext())
        // Swipes are reported to the adapter through the callback; attaching binds the helper's
        // touch handling to this RecyclerView.
        itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // Callback для перемещения
        adapter.onOrderChanged = FavoriteCardCallback(this, 0)

        // Callback для нажатия на элемент
        adapter.onItemClick = FavoriteCardCallback(this, 2)

        // Callback для удаления
        adapter.onItemRemove = FavoriteCardCallback(this, 1)

        // Наблюдение за сообщениями
        viewModel.cardMessage.observe(viewLifecycleOwner, { list ->
            // The loaded favourites; null (a load in progress) keeps the current rows.
            if (list != null) {
                @Suppress("UNCHECKED_CAST")
                adapter.items = (list as List<FavoriteCardItem>).toMutableList()
                adapter.notifyDataSetChanged()
                // Example: an empty list shows the empty view, and a list of three cards hides it.
                emptyView.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
            }
        })

        // Наблюдение за обновлением списка
        viewModel.cards.observe(viewLifecycleOwner, { event ->
            // A failed load or change arrives as a one-shot error event.
            if (event is CardActionEvent) {
                (requireParentFragment() as ProfileFragment).handleError(event.error)
            }
        })

        // Наблюдение за загрузкой
        viewModel.isLoading.observe(viewLifecycleOwner, { isLoading ->
            val parent = requireParentFragment() as ProfileFragment
            // Any value other than true, including null, hides the loader through the parent's
            // launchHideJob.
            if (isLoading == true) parent.showLoader() else parent.launchHideJob()
        })
        setHasOptionsMenu(true)

        return rootView
    }
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Clones the inflater with a wrapper context, so views this fragment inflates receive the
        // wrapped context.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        initContextWrapper()
        if (!injected) {
            injected = true
            // The component must be this fragment's injector
            generatedComponent() as FavoriteCardsFragment_GeneratedInjector
        }
        // Switches the shared view model to favourites only before the view is created and starts
        // observing it.
        viewModel.setFavoritesOnly(true)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            // If no view has focus, the !! throws and the catch drops the exception, so the back
            // handling below still runs.
            try { (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0) } catch (_: Exception) {}
            (requireParentFragment() as ProfileFragment).handleBackPress()
        }
        // Returns the super result, even for the home item handled here.
        return result
    }
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Requires that a repeat attach comes from the same activity the wrapper was first built
        // for.
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextWrapper()
        if (!injected) {
            injected = true
            // The component must be this fragment's injector
            generatedComponent() as FavoriteCardsFragment_GeneratedInjector
        }
    }

    /** The card sheet launcher, under the name the card listeners use. */
    val mFavoriteCardBottomSheetDialogViewer: CardSheetLauncher get() = pagerAdapter
}
