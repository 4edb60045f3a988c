/*
 * Shows one news item in a title view, a date view and a WebView that loads the item's HTML body.
 * When onCreateView has no news object at hand, it takes the NewsFragmentViewModel and launches a
 * load for newsId in the view model's scope. It then registers observers on the model's loading,
 * details and news LiveData against the view lifecycle. showNews fills the three views, so
 * onCreateView must bind them first because they are lateinit. The options menu is switched on so
 * that the item with id 16908332 reaches NewMainActivity's back handling.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.viewModelScope
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.lambdas.IndexedLambda
import kotlinx.coroutines.launch
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.news.News
import ru.cyvezo.transport.fragment.NewsFragmentViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.utils.WebViewHelper
import ru.cyvezo.transport.R

class NewsDetailFragment(val newsId: Int) : InjectableFragment3() {

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this(0)

    val news: News? = null

    val newsViewModel: ViewModelLazy<NewsFragmentViewModel>

    init {
        // One owner lazy is shared by the store, factory and extras producers, so all three
        // resolve against the same owner; NONE means there is no locking, so first access must not
        // race across threads.
        val owner = lazy(LazyThreadSafetyMode.NONE, IndexedLambda(FragmentViewModelProvider(this, 3), 16))
        // The view model itself is created only on the first read of value, which happens in
        // onCreateView.
        newsViewModel = ViewModelLazy(
            NewsFragmentViewModel::class,
            { ProviderLambda(owner, 24)() as androidx.lifecycle.ViewModelStore },
            { CreationExtrasLambda(12, this, owner)() as androidx.lifecycle.ViewModelProvider.Factory },
            { ProviderLambda(owner, 25)() as androidx.lifecycle.viewmodel.CreationExtras }
        )
    }

    lateinit var titleView: TextView

    lateinit var dateView: TextView

    lateinit var webView: WebView

    val servicesViewModel = ViewModelLazy(
        ServicesViewModel::class,
        { FragmentViewModelProvider(this, 0)() as androidx.lifecycle.ViewModelStore },
        { FragmentViewModelProvider(this, 2)() as androidx.lifecycle.ViewModelProvider.Factory },
        { FragmentViewModelProvider(this, 1)() as androidx.lifecycle.viewmodel.CreationExtras }
    )

    fun showNews(item: News) {
        // With this base URL, relative links and resources in the formatted HTML resolve against
        // the app's assets.
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            WebViewHelper.formatHtmlData(item.description),
            "text/html",
            "UTF-8",
            null
        )
        // The created string is parsed with the input format and rewritten with the output format.
        this.dateView.text = SecureSettings.reformatDate(item.created, DateFormats.inputFormat(), DateFormats.outputFormat())
        titleView.text = HtmlCompat.fromHtml(item.title, 63)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val result = inflater.inflate(R.layout.fragment_news_detail, container, false)
        // Views are bound before showNews can run, because it writes to these lateinit fields.
        dateView = result.findViewById<TextView>(R.id.news_date)
        titleView = result.findViewById<TextView>(R.id.news_title)
        webView = result.findViewById<View>(R.id.web_view) as WebView
        webView.settings.defaultFontSize = 15
        val webClient = WebPageClient(this, 2)
        webView.setWebViewClient(webClient)
        news?.let {
            this.showNews(it)
        } ?: run {
            val viewModel = newsViewModel.value
            // The load runs in viewModelScope, so it is cancelled with the view model rather than
            // with this view.
            viewModel.viewModelScope.launch(block = NewsLoadCoroutine(viewModel, newsId))
            // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
            // and a recreated view registers fresh ones.
            viewModel.isLoading.observe(viewLifecycleOwner, NewsObserver(this, 0))
            viewModel.newsDetails.observe(viewLifecycleOwner, NewsObserver(this, 1))
            viewModel.news.observe(viewLifecycleOwner, NewsObserver(this, 2))
        }
        // Without this call the fragment does not receive onOptionsItemSelected.
        this.setHasOptionsMenu(true)
        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        val intExtra = item.itemId
        // Only this item id triggers the activity's back handling; the super result is returned in
        // every case.
        if (intExtra == 16908332) {
            (activity as NewMainActivity).onBackPressed()
        }
        return result
    }
}
