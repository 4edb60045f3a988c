/*
 * Shows a web page in a WebView and wires the fragment into Hilt the same way BaseHiltFragment
 * does, but with its own component manager. Either onAttach overload creates the component context
 * wrapper and then fetches the generated component once; getContext and the layout inflater hand
 * out that wrapper. onCreateView configures the WebView, installs its clients and launches the
 * page load in the fragment's lifecycleScope. Back navigation walks the WebView history first and
 * otherwise runs a coroutine in the parent fragment's scope.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.service.ServiceItem

class WebViewFragment : Fragment, GeneratedComponentManager<Any> {
    /**
     * url is null when the fragment comes from the no-argument constructor.
     */
    val url: String?
    val extraHeaders: List<ServiceItem>
    var autoLoad = true
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    var currentUrl: String? = null
    var geolocationCallback: GeolocationPermissions.Callback? = null

    lateinit var loadingView: View
    lateinit var webView: WebView

    var componentContext: ContextWrapper? = null
    var getContextFixDisabled = false

    /**
     * Volatile so a manager written under the lock is visible to threads taking the unlocked first
     * check in generatedComponent.
     */
    @Volatile
    var componentManager: FragmentComponentManager? = null
    val componentManagerLock = Any()
    var injected = false

    constructor(url: String?, extraHeaders: List<ServiceItem>?) {
        this.url = url
        this.extraHeaders = extraHeaders ?: emptyList()
    }

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this(null, null)

    fun ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            getContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            // Checked again under the lock so that two threads passing the first check build only
            // one manager.
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // While detached this returns null, unless the getContext fix is disabled, in which case
        // it returns the wrapper.
        if (super.getContext() == null && !getContextFixDisabled) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        // The injected flag limits this step to the first attach, whichever onAttach overload runs
        // first.
        if (!injected) {
            injected = true
            val component = generatedComponent() as WebViewFragmentInjector
        }
    }

    fun goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // requireParentFragment throws if there is no parent, and the cast throws if the
            // parent is not a BaseWebServiceParentFragment.
            val currentFragment = requireParentFragment() as BaseWebServiceParentFragment
            // Launched in the parent's scope, so the coroutine is tied to the parent's lifecycle
            // rather than this fragment's.
            currentFragment.lifecycleScope.launch {
                app.ui.ReattachFragmentCoroutine(currentFragment, null).invoke(this, null)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is returned whatever happens below, so handling home here does not
        // report the item as consumed.
        val id = super.onOptionsItemSelected(item)

        if (item.itemId == android.R.id.home) {
            try {
                val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // With no focused view the !! throws and the catch skips hiding the keyboard;
                // goBackOrExit still runs.
                inputManager.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
            } catch (_: Exception) {

            }
            goBackOrExit()
        }
        return id
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.webview_menu, menu)
        // If the menu has no profile item, or the item has no action view, no listener is set.
        menu.findItem(R.id.menu_profile)?.actionView?.setOnClickListener {
            goBackOrExit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_webview, container, false)
        loadingView = v.findViewById(R.id.loading_view)
        webView = v.findViewById(R.id.webView)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        // LOAD_NO_CACHE makes every load skip the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.databaseEnabled = true

        webView.webViewClient = DeeplinkWebViewClient(this, 5)
        webView.setDownloadListener(ExternalDownloadListener(this, 1))

        webView.webChromeClient = WebViewChromeClient(this)
        // Uses the fragment's lifecycleScope, not the view's, so the load is cancelled only when
        // the fragment itself is destroyed, not when its view is.
        lifecycleScope.launch {
            LoadUrlCoroutine2(url, this@WebViewFragment)()
        }

        // Without this call the menu callbacks above are not invoked.
        setHasOptionsMenu(true)
        return v
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    @Deprecated("Deprecated in Java")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws IllegalStateException when an existing wrapper belongs to a different activity
        // than the one now attaching.
        val wrappedContext = componentContext
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureComponentContext()
        if (!injected) {
            injected = true
            val component = generatedComponent() as WebViewFragmentInjector
        }
    }
}
