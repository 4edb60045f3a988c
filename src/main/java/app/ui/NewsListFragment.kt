/*
 * Shows a paged news list. newsPages from NewsListFragmentViewModel is collected while the view
 * exists, and each PagingData is submitted to NewsAdapter2. The RecyclerView shows that adapter
 * wrapped with a load-state header and footer. A pull-to-refresh triggers an adapter refresh after
 * a delay. The adapter's load-state listener stops the spinner once the refresh is no longer
 * loading.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cardlist.LoadStateAdapter
import app.cardlist.NewsAdapter2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.NewsListFragmentViewModel

class NewsListFragment : InjectableFragment4() {

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: NewsAdapter2
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    var isRefreshing = false
    var newsUpdated = false
    /** The news detail opened over the list in content_fragment_container. */
    var newsFragment: androidx.fragment.app.Fragment? = null

    val viewModel2 by viewModels<NewsListFragmentViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View = inflater.inflate(R.layout.activity_card_list, container, false)
        val parentFrame: FrameLayout = rootView.findViewById(R.id.cardListRoot)
        // Инициализация SwipeRefreshLayout
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            // The refresh runs 2000 ms after the pull, on the main looper. The spinner stays on in
            // the meantime because only the load-state listener turns it off.
            Handler(Looper.getMainLooper()).postDelayed({
                adapter.refresh()
            }, 2000)
        }
        // Инициализация RecyclerView
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = NewsAdapter2()

        val headerAdapter = LoadStateAdapter()
        val footerAdapter = LoadStateAdapter()
        // the list shows the returned ConcatAdapter with the load state header and footer
        val concatAdapter = adapter.withLoadStateHeaderAndFooter(headerAdapter, footerAdapter)

        recyclerView.adapter = concatAdapter

        // Collection runs in the view's lifecycleScope, so it lasts until this view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // submitData suspends for as long as its PagingData is in use, so collectLatest is
            // what lets a newer emission cancel it and take its place.
            viewModel2.newsPages.collectLatest {
                adapter.submitData(it as androidx.paging.PagingData<ru.cyvezo.transport.api.models.news.NewsInfo>)
            }
        }

        adapter.addLoadStateListener { loadStates ->
            if (loadStates.refresh !is LoadState.Loading) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
        // A long press hands the pressed news item to the screen's item handler.
        adapter.longClickListener = ScreenStateHandler(this, 1)

        setHasOptionsMenu(true)

        return rootView
    }
}
