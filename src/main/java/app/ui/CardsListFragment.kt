/*
 * Builds the operations list screen. The cards passed in are put into the operations view model's
 * query state, and swipe-to-refresh is wired up. A paging adapter is built from favorites and
 * virtual card view model data, with load-state header and footer rows. Paging collection and a
 * refresh of the user's cards are started in the view lifecycle scope. Refreshes, load-state
 * changes and item clicks are handed to TaskDispatcher or OperationsCallbacks with selector 0 or
 * 1.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cardlist.CardsLoadStateAdapter
import app.cardlist.OperationsAdapter
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.OperationsListFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

class CardsListFragment(val cards: List<*>? = null, val filter: String? = null) : NewsMenuFragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: OperationsAdapter
    var listEmpty: TextView? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    var favoritesLoaded = false
    /** Set until the cards arrive; while set, a pull to refresh only hides the spinner. */
    var isListEmpty = true
    
    /**
     * This view model is scoped to this fragment. The two below are scoped to the activity, so
     * they are shared with other fragments of that activity.
     */
    val operationsViewModel: OperationsListFragmentViewModel by viewModels()
    private val favoritesViewModel: FavoriteCardsViewModel by activityViewModels()
    val virtualCardViewModel: VirtualCardViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.operations_list_fragment, container, false)
        val frameLayout = root.findViewById<FrameLayout>(R.id.operations_frame)
        
        // Cards may be null here; the value is stored as given.
        operationsViewModel.queryState.value = cards
        
        listEmpty = root.findViewById(R.id.loading_list)
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener { 
            // launchWhenStarted defers the refresh until the fragment is at least started.
            lifecycleScope.launchWhenStarted { TaskDispatcher(this@CardsListFragment, 0).onRefresh() }
        }
        
        recyclerView = root.findViewById(R.id.cards_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        
        // Keys are the card numbers from each entry, not the vids. Values are the visual info for
        // that vid, or a default VirtualCardVisualInfo when none exists. An entry that is not a
        // CardListItem makes the cast throw.
        val vidToNumberMap = hashMapOf<String?, VirtualCardVisualInfo>()
        virtualCardViewModel.cardNumbersByVid.value?.forEach { (vid, card) ->
            val item = card as CardListItem
            vidToNumberMap[item.number] = virtualCardViewModel.visualInfos.value?.get(vid) ?: VirtualCardVisualInfo("", 0)
        }
        
        // The view model values are read once, at view creation. A null value becomes an empty
        // collection.
        adapter = OperationsAdapter(
            requireContext(),
            favoritesViewModel.favoriteCards.value ?: emptyList<Any>(),
            vidToNumberMap,
            virtualCardViewModel.priceState.value ?: hashMapOf(),
            virtualCardViewModel.profilesState.value ?: hashMapOf(),
            virtualCardViewModel.periodMapState.value ?: hashMapOf(),
            virtualCardViewModel.cardNumbersByVid.value ?: hashMapOf()
        )
        
        val header = CardsLoadStateAdapter()
        val footer = CardsLoadStateAdapter()
        // withLoadStateHeaderAndFooter returns a concatenated adapter. The RecyclerView therefore
        // holds that wrapper, not the OperationsAdapter itself.
        recyclerView.adapter = adapter.withLoadStateHeaderAndFooter(header, footer)
        
        lifecycleScope.launch { collectPagingData(this@CardsListFragment) }
        
        lifecycleScope.launch {
            // This runs alongside paging collection; neither coroutine waits for the other.
            virtualCardViewModel.refreshUserCards()
        }
        
        adapter.addLoadStateListener { loadStates ->
            OperationsCallbacks(this, 0)(loadStates)
        }
        
        adapter.onItemClick = { item -> OperationsCallbacks(this, 1)(item) }
        
        // A null or empty cards argument leaves isListEmpty set.
        if (!cards.isNullOrEmpty()) {
            isListEmpty = false
        }
        
        // Without this call, the options menu callbacks would not reach this fragment.
        setHasOptionsMenu(true)
        return root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }
}
