/*
 * Shows a web page in a WebView inside a parent HomeFragment and decides whether each link opens
 * in the page or goes to another app through an intent. onCreateView configures the view and loads
 * url, and handleUrl routes links, setting pendingRefresh when it starts an app for a non-web
 * scheme. The Up button and onResume step back through navigateBack, which closes the parent's map
 * when history runs out or stops moving. The fragment builds its injection component lazily under
 * a lock and returns a context wrapper tied to itself from getContext.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebBackForwardList
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.PdfSaver
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.service.ServiceItem
import dagger.hilt.internal.Preconditions

class WebPageFragment(private val url: String) : Fragment(), app.generated.GeneratedComponentManager {

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this("")

    /**
     * Set after an external app is started for a link; the next onResume clears it and takes one
     * back step through navigateBack.
     */
    private var pendingRefresh = false

    /**
     * History captured at the previous back step; navigateBack compares its current URL with the
     * new one.
     */
    private var lastHistory: WebBackForwardList? = null

    lateinit var webView: WebView

    lateinit var progressView: View

    /**
     * Created once by ensureContext and returned by getContext, wrapping the base context together
     * with this fragment.
     */
    private var componentContext: app.hilt.FragmentContextWrapper? = null

    /**
     * When true, getContext keeps returning the wrapper even after the base context has become
     * null.
     */
    private var contextFixNeeded = false

    /**
     * Volatile so that the unlocked null check in generatedComponent sees a manager published by
     * another thread.
     */
    @Volatile
    private var componentManager: app.hilt.ActivityComponentManager? = null

    private val componentLock = Any()

    /**
     * Lets injection happen only once per instance across both onAttach overloads.
     */
    var injected = false

    val items: List<ServiceItem> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureContext()
        if (!injected) {
            injected = true
            // Field injection through the generated component
            (generatedComponent() as WebPageFragmentInjector)
        }
    }

    private fun ensureContext() {
        if (componentContext == null) {
            componentContext = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextFixNeeded = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws IllegalStateException when the fragment is attached again to a different activity
        // than the wrapper was built from.
        Preconditions.checkState(componentContext == null || app.hilt.ActivityComponentManager.unwrapContext(componentContext) === activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureContext()
        if (!injected) {
            injected = true
            (generatedComponent() as WebPageFragmentInjector)
        }
    }

    /**
     * Returns the wrapper instead of the base context, and null only when there is no base context
     * and contextFixNeeded is false.
     */
    override fun getContext(): Context? = if ((super.getContext() != null) || contextFixNeeded) {
        ensureContext()
        componentContext
    } else {
        null
    }

    companion object {
        /**
         * Hands links with non-web schemes to other apps; web links are opened externally
         * when another app can take them, otherwise they stay in the web view.
         */
        @JvmStatic
        fun handleUrl(y: WebPageFragment, s: String) {
            val ss = s.split("/".toRegex()).toTypedArray()
            if (ss.getOrNull(2)?.contains("play.google.com") == true) y.webView.stopLoading()
            // A first segment without http:, https:, data: or javascript:, such as tel:123, counts
            // as an app link; a URL with no slash keeps its whole text in that segment.
            if (!ss[0]?.contains("http:")!!
                && !ss[0]?.contains("https:")!!
                && !ss[0]?.contains("data:")!!
                && !ss[0]?.contains("javascript:")!!) {
                Log.d("MURL", "sbp")
                Logger2.log(AppUtils.getInstance(), "MURL", "URI:$s")
                val intent = parseBrowsableIntent(s)
                try {
                    // Marks the page for one back step when the user returns.
                    y.startActivity(intent)
                    y.pendingRefresh = true
                } catch (payException: Exception) {
                    Logger2.log(AppUtils.getInstance(), "DEEPLINK", "payException")
                    // If no app takes the link, the deeplink-operation setting is removed, and
                    // commit writes the change synchronously.
                    val editor = App.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    editor.remove("deeplink-operation")
                    editor.commit()
                }
                return
            }
            try {
                val intent = parseBrowsableIntent(s)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From Android 11 this flag makes the start fail unless a non-browser app
                    // handles the link, and the catch below then loads it in the web view.
                    // setFlags also replaces any flags parsed from the link.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
                    y.startActivity(intent)
                } else {
                    // Older versions resolve handlers here and drop apps that also handle the
                    // site's own links. If none are left the link loads in the web view, several
                    // go to the system to resolve, and exactly one is started by explicit class.
                    val pm = y.requireContext().packageManager
                    val list = pm.queryIntentActivities(intent, 0)
                    val data = y.filterOtherApps(list)
                    if (data.isEmpty()) {
                        y.webView.loadUrl(s)
                    } else if (data.size > 1) {
                        y.startActivity(intent)
                    } else {
                        val resolveFirst = data.first()
                        val intent1 = parseBrowsableIntent(s)
                        val activity = resolveFirst.activityInfo
                        intent1.setClassName(activity.applicationInfo.packageName, activity.name)
                        y.startActivity(intent1)
                    }
                }
            } catch (e: Exception) {
                y.webView.loadUrl(s)
            }
        }

        private fun parseBrowsableIntent(s: String): Intent {
            // Parsing with URI_INTENT_SCHEME accepts intent: URIs. The BROWSABLE category and the
            // cleared component and selector leave only activities that accept browsable links,
            // and the grant flags are cleared so the link carries no URI permissions.
            val intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            return intent
        }
    }

    /** Opens [url] as the companion's handleUrl does. */
    fun handleUrl(url: String) = handleUrl(this, url)

    /**
     * Keeps only the activities whose apps do not also handle the site's own links.
     */
    fun filterOtherApps(list: List<ResolveInfo>): ArrayList<ResolveInfo> {
        // Handlers of the site's own address are queried once and cached in resolvedActivities for
        // later calls.
        val appResolve = Intent(Intent.ACTION_VIEW, Uri.parse("https://transit-app.example/"))
        if (resolvedActivities == null) {
            resolvedActivities = requireContext().packageManager.queryIntentActivities(appResolve, 0)
        }
        val appActivities = resolvedActivities ?: emptyList()
        val data = arrayListOf<ResolveInfo>()
        for (resolveInfo in list) {
            // An entry is kept only if its package matches none of those handlers. An empty or
            // null package never matches, and an entry that throws while being read is dropped.
            try {
                val packageName = resolveInfo.activityInfo.applicationInfo.packageName
                var currentApp = false
                for (x in appActivities) {
                    if (!packageName.isNullOrEmpty() && packageName == x.activityInfo.applicationInfo.packageName) currentApp = true
                }
                if (!currentApp) {
                    data += resolveInfo
                }
            } catch (e: Exception) {
                //Do nothing
            }
        }
        return data
    }

    override fun generatedComponent(): Any {
        // Double-checked locking creates the manager at most once, even when called from several
        // threads.
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = app.hilt.ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search, menu)
        val search = menu.findItem(R.id.search)
        val searchView = search?.actionView
        searchView?.setOnClickListener(ClickDispatcher2(this, 15))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.web_page_fragment, container, false)
        progressView = root.findViewById(R.id.progress)
        webView = root.findViewById(R.id.web_view)
        // The page gets JavaScript, automatic window opening, DOM and database storage, file
        // access, mixed content and third-party cookies, with no HTTP cache. The PdfSaver object
        // is reachable from page scripts under the name Android.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.allowFileAccess = true
        webView.addJavascriptInterface(PdfSaver(App.getAppContext()), "Android")
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.webViewClient = DeeplinkWebViewClient(this@WebPageFragment, 4)
        webView.setDownloadListener(ExternalDownloadListener(this@WebPageFragment, 0))
        webView.webChromeClient = PlainWebChromeClient()
        lifecycleScope.launch { webView.loadUrl(url) }
        setHasOptionsMenu(true)
        return root
    }

    /**
     * Cache for filterOtherApps, kept for the life of this fragment instance.
     */
    private var resolvedActivities: List<ResolveInfo>? = null

    /**
     * Inflates views with a context wrapper bound to this fragment, so views can reach its component.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(app.hilt.FragmentContextWrapper(layoutInflater, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = super.onOptionsItemSelected(item)
        // The Up button hides the keyboard, ignoring any failure such as no focused view, then
        // steps back; the return value is still the superclass's.
        if (item.itemId == android.R.id.home) {
            try {
                val inputMethodManager = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputMethodManager!!.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }
            navigateBack()
        }
        return handled
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onResume() {
        super.onResume()
        // Reader mode is enabled only when the host is a NewMainActivity; with any other host the
        // cast failure is ignored.
        try {
            (requireActivity() as NewMainActivity).enableReaderMode()
        } catch (e: Exception) {
        }
        if (pendingRefresh) {
            pendingRefresh = false
            navigateBack()
        }
    }

    private fun navigateBack() {
        // Each back step moves back in web history; when no history is left, the parent's map is
        // closed instead.
        if (webView.canGoBack()) {
            val history = webView.copyBackForwardList()

            // If the current URL equals the one seen at the previous back step, the last goBack
            // did not leave the page, so the map is closed and goBack still runs. This String
            // equals also treats two null URLs as equal.
            if (lastHistory?.currentItem?.originalUrl.equals(history.currentItem?.originalUrl, ignoreCase = false)) {
                returnToHome()
            }

            lastHistory = history
            webView.goBack()

        } else {
            returnToHome()
        }
    }

    fun returnToHome() {
        // Requires the parent to be a HomeFragment; closeMap runs in the parent's lifecycle scope.
        val parentFragment = requireParentFragment() as HomeFragment
        parentFragment.lifecycleScope.launch { parentFragment.closeMap() }
    }
}
