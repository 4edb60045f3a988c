/*
 * Shows a WebView that loads the URL of the created operation from a SharedCardInfoViewModel. The
 * fragment also does its own Hilt-style setup: a wrapped context, a component manager built lazily
 * under a lock, and an injected flag so that either onAttach overload injects only once. During
 * view creation, setup and load errors go to the host, which is FastPayActivity when
 * App.appVisible is set and the parent TransportCardFragment otherwise. The companion helpers
 * launch external apps from page links. When openUri succeeds, it sets redirectPending, and the
 * next onResume uses it to refresh card data and schedule a delayed follow-up task.
 */
package app.ui

import a.CoroutineLauncher
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.core.AppHelper
import app.dispatch.UiTaskRunnable
import deeplink.DeeplinkOperationData
import java.net.URISyntaxException
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import app.main.TransportCardFragment
import androidx.lifecycle.lifecycleScope
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R

class CardWebFragment : Fragment(), app.generated.GeneratedComponentManager {

    /**
     * Created once by initContext; getContext returns this wrapper instead of the raw context.
     */
    private var contextWrapper: app.hilt.FragmentContextWrapper? = null
    private var contextInitialized = false
    /**
     * Volatile so that the double-checked lock in generatedComponent sees a fully built manager
     * from any thread.
     */
    @Volatile
    private var componentManager: app.hilt.ActivityComponentManager? = null
    @JvmField
    var webView: WebView? = null
    override fun getContext(): Context? {
        // Returns null only when there is no base context and no context was ever initialized;
        // otherwise it makes sure the wrapper exists first.
        if (super.getContext() == null && !contextInitialized) {
            return null
        }
        initContext()
        return contextWrapper
    }
    /**
     * Wraps the default factory with Hilt's fragment factory, so view models from this fragment
     * can be injected.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
            this,
            super.defaultViewModelProviderFactory
        )

    /**
     * Resolved on first access through getSharedCardInfoViewModel; each producer is told apart
     * only by its integer code.
     */
    private val viewModelLazy =
        appupdate.ViewModelLazy(
            SharedCardInfoViewModel::class,
            CardWebViewModelProducer(this, 0),
            CardWebViewModelProducer(this, 2),
            CardWebViewModelProducer(this, 1)
        )

    /**
     * Set to true only by openUri after startActivity returns; onResume reads it to call
     * finishAfterDelay.
     */
    var redirectPending: Boolean = false

    /**
     * Caches the query of apps that handle a plain https view intent, so
     * filterNonBrowserActivities runs the query only on its first call.
     */
    private var resolvedActivities: List<ResolveInfo>? = null

    fun loadPage(url: String) {
        // Runs on lifecycleScope, so the load is cancelled when the fragment's lifecycle is
        // destroyed.
        CoroutineLauncher.launch(lifecycleScope, null, null, LoadUrlCoroutine(url, this, null), 3)
    }

    fun initContext() {
        // The guard makes this idempotent; both onAttach overloads and getContext call it.
        if (contextWrapper == null) {
            val base = super.getContext()
            contextWrapper = app.hilt.FragmentContextWrapper(base, this)
            contextInitialized = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Which host refreshes depends on App.appVisible. If the host cast or refresh throws, the
     * exception is swallowed and the 5000 ms UiTaskRunnable (code 5) is never posted.
     */
    fun finishAfterDelay() {
        try {
            if (App.appVisible) {
                (activity as FastPayActivity).refreshCardData(false)
            } else {
                (requireParentFragment() as TransportCardFragment).refreshCardData()
            }
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(UiTaskRunnable(5, this, handler), 5000L)
        } catch (ignored: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContext()
        // The injected flag makes the component lookup happen once, whichever onAttach overload
        // runs first.
        if ( !injected) {
            injected = true
            (generatedComponent() as MarkerContract05)
        }
    }

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = app.hilt.ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = contextWrapper
        // Throws IllegalStateException if the fragment is attached again to a different activity
        // than the one its wrapper holds.
        Preconditions.checkState(
            wrapper == null || app.hilt.ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained."
        )
        initContext()
        if ( !injected) {
            injected = true
            (generatedComponent() as MarkerContract05)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The superclass result is ignored; the view comes from fragment_card_web.
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_card_web, container, false)

        try {
            webView = view.findViewById(R.id.web_view)
            // Turns on JavaScript, popup windows, DOM storage, database and file access. Mixed
            // http content is never allowed. Cache mode 2 is LOAD_NO_CACHE, so every load goes to
            // the network.
            webView!!.settings.javaScriptEnabled = true
            webView!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
            webView!!.getSettings().setDomStorageEnabled(true)
            webView!!.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            webView!!.settings.setDatabaseEnabled(true)
            webView!!.settings.setAllowFileAccess(true)
            webView!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
            webView!!.getSettings().setCacheMode(2)

            // Page navigation is handled by WebPageClient with mode code 3.
            webView!!.webViewClient = WebPageClient(this, 3)
        } catch (e: Exception) {
            // A setup failure is reported to the host, but view creation goes on, so the host is
            // still reset below.
            if (App.appVisible) {
                (activity as FastPayActivity).showError(e)
            } else {
                (requireParentFragment() as TransportCardFragment).handleError(e)
            }
        }
        // Runs whether or not setup succeeded: FastPayActivity resets its virtual card, or the
        // parent fragment hides its loader.
        if (App.appVisible) {
            (activity as FastPayActivity).resetVirtualCard()
        } else {
            (requireParentFragment() as TransportCardFragment).hideLoader()
        }
        try {
            // Throws if there is no created operation or it has no URL. The error is reported, and
            // the view is returned with no page loaded.
            val op = getSharedCardInfoViewModel().createdOperation!!
            loadPage(op.url!!)
        } catch (e: Exception) {
            if (App.appVisible) {
                (activity as FastPayActivity).showError(e)
            } else {
                (requireParentFragment() as TransportCardFragment).handleError(e)
            }
        }
        return view
    }

    /**
     * Clones the inflater with the wrapped context, so views inflated for this fragment see the
     * Hilt context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val original = super.onGetLayoutInflater(savedInstanceState)
        return original.cloneInContext(app.hilt.FragmentContextWrapper(original, this))
    }

    override fun onResume() {
        super.onResume()
        // True only after an external app was launched from openUri, so returning from that app
        // starts the refresh.
        if (redirectPending) {
            finishAfterDelay()
        }
    }

    val finishPage = "finish.html"

    private val lock: Any = Object()

    private var injected = false

    fun getSharedCardInfoViewModel() =
        viewModelLazy.value as SharedCardInfoViewModel

    companion object {

        @JvmStatic
        @Throws(URISyntaxException::class)
        fun openUri(cardWebFragment: CardWebFragment, uri: String) {
            // URISyntaxException from parseUri is thrown to the caller, because it is outside the
            // try. Clearing component and selector and adding BROWSABLE means the URI cannot
            // target a specific component, so only activities that accept browsable intents can
            // receive it.
            val ln = AppUtils.logger
            Logger2.log(ln, "MURL", "URI:" + uri)
            val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.setComponent(null)
            intent.setSelector(null)
            try {
                cardWebFragment.startActivity(intent)
                cardWebFragment.redirectPending = true
            } catch (e: java.lang.Exception) {
                Logger2.log(ln, "DEEPLINK", "payException")
                // A failed launch, such as no matching activity, removes the saved
                // deeplink-operation entry; commit writes it synchronously.
                val editor: SharedPreferences.Editor =
                    AppHelper.getContext().getSharedPreferences("settings", 0).edit()
                editor.remove("deeplink-operation")
                editor.commit()
            }
        }

        /**
         * Returns true only if startActivity returns. The intent carries just the data URI. A
         * missing selectedOperation or createdOperation throws before the launch, clears
         * deeplink-operation and returns false.
         */
        @JvmStatic
        fun openDeepLink(cardWebFragment: CardWebFragment, uri: Uri?): Boolean {
            val ln = AppUtils.logger
            Logger2.log(ln, "MURL", "URI:" + uri)

            val intent = Intent()
            intent.setData(uri)

            return try {
                val m = cardWebFragment.getSharedCardInfoViewModel()
                // Passes a DeeplinkOperationData snapshot of the view model's cards, state, name,
                // index and both operations to w_2.E before the launch.
                kotlin.jvm.internal.w_2.E(
                    DeeplinkOperationData(
                        m.favoriteCardsMap,
                        m.stateNumber,
                        m.displayName,
                        m.lastIndex,
                        m.selectedOperation!!,
                        m.createdOperation!!
                    )
                )
                cardWebFragment.startActivity(intent)
                true
            } catch (e: java.lang.Exception) {
                Logger2.log(ln, "DEEPLINK", "payException")
                val editor: SharedPreferences.Editor =
                    AppHelper.getContext().getSharedPreferences("settings", 0).edit()
                editor.remove("deeplink-operation")
                editor.commit()
                false
            }
        }

        /**
         * Keeps only entries whose package cannot open an ordinary https page. For example, with
         * [bankApp, browserApp] where browserApp handles the https intent, only bankApp is
         * returned. Entries with null or empty package names never match, so they are kept.
         * Entries that throw while being read are dropped.
         */
        @JvmStatic
        fun filterNonBrowserActivities(cardWebFragment: CardWebFragment, list: List<ResolveInfo>): ArrayList<ResolveInfo> {
            val arr = ArrayList<ResolveInfo>()

            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://payments.example/"))
            // The query runs once per fragment and is cached in resolvedActivities.
            if (cardWebFragment.resolvedActivities == null)
            cardWebFragment.resolvedActivities = cardWebFragment.requireContext().packageManager.queryIntentActivities(browserIntent, 0)
            val activities: List<ResolveInfo> = cardWebFragment.resolvedActivities ?: emptyList()

            for (info in list) {
                try {

                    val pn = info.activityInfo.applicationInfo.packageName
                    var ok = false
                    for (ii in activities){
                        if (pn != null && pn.isNotEmpty())
                            if (pn == ii.activityInfo.applicationInfo.packageName) {
                                ok = true
                            }
                    }
                    if (!ok) {
                        arr.add(info)
                    }

                } catch (e: Exception) {
                    continue
                }
            }
            return arr
        }



    }
}
