/*
 * Routes link clicks, page events and certificate errors for several web screens through one
 * WebViewClient, where the integer mode picks the host type that the code casts to and how each
 * URL is handled. Link clicks arrive through two overloads. The String overload acts only below
 * Android N and the WebResourceRequest overload only from N up. The base request overload forwards
 * to the String overload, so these version checks keep a click from being routed twice. URLs go to
 * DeeplinkRouter, to NewMainActivity.selectService, to payment-app launching for the card screens,
 * or to an external ACTION_VIEW intent or the host.
 */
package app.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.cardlist.MainListAdapter
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.ProviderFactory
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import app.main.TransportCardFragment
import app.main.SharedCardIssueFragment as VirtualCardIssueFragment
import app.main.ShowPay
import ru.cyvezo.transport.adapters.DeeplinkRouter
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.utils.ManualTrustManagerFactory
import java.lang.reflect.Field
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * The host is typed Any? and cast by mode: 0 InfoFragment, 1 VirtualCardIssueWebFragment, 2
 * NewsDetailFragment, 3 CardWebFragment, 4 WebPageFragment, 5 WebViewFragment, and any other value
 * MainListAdapter. A host that does not match its mode makes those casts throw ClassCastException.
 */
class WebPageClient(val host: Any?, val mode: Int) : WebViewClient() {
    /** The host of the API base URL that the app reads: the payment pages' finish pages are on it. */
    private val apiHost: String get() = Uri.parse(ProviderFactory.apiBaseUrl).authority!!

    /**
     * WebView calls this for navigations below Android N. From N up it is reached through the base
     * request overload, which forwards the request's URL here, so every branch first checks the
     * version. Returning true stops the WebView from loading the URL itself. Modes 0, 2, 4, 5 and
     * the default always return true. Modes 1 and 3 return the base answer unless their routing
     * completes.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        when (mode) {
            0 -> {
                super.shouldOverrideUrlLoading(view, url)
                try {
                    // Below N only. From N up this call arrives through the request overload's
                    // super call and must stay idle, or the URL would be routed a second time.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        var router = DeeplinkRouter
                        // In-app deeplinks go to DeeplinkRouter with the current NewMainActivity.
                        // If process returns false, the URL is handed to whatever external app
                        // answers ACTION_VIEW.
                        if (router.isInnerDeeplink(url)) {
                            if (!router.process(url, App.currentActivity as NewMainActivity)) view.context?.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else if (router.isServiceDeeplink(url)) {
                            // Looks the URL up among the ServiceItem entries of the InfoFragment's
                            // services by exact string equality. A host of another type, a null
                            // list or no match all give null, and the link then opens externally.
                            var item= try { (host as InfoFragment).servicesViewModel.services.value?.filterIsInstance<ServiceItem>()?.find { url==it.url } } catch(ex: java.lang.Exception) {null}
                            if (item!=null) {
                                (App.currentActivity as NewMainActivity).selectService(item)
                            } else view.context?.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } catch (_: Exception) {}
                // True even when an exception was swallowed above, for example
                // ActivityNotFoundException when no app takes the ACTION_VIEW intent. The WebView
                // therefore never loads these links itself.
                return true
            }
            1 -> {
                // Starts as the base class's answer. It becomes true only once the URL has been
                // routed without an exception, and that answer is what the request overload
                // receives from its super call.
                var handle = super.shouldOverrideUrlLoading(view, url)
                var h = host as VirtualCardIssueWebFragment
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Logger2.log(AppUtils.logger,"MURL",url)
                        // URL parts between slashes: scheme, empty, host, path...
                        val regexp = java.util.regex.Pattern.compile("/")
                        val array = url.split(regexp)
                        // A URL with no slash at all yields a single element and is handed
                        // straight to an external app.
                        if (array.size < 2) view.context?.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        ) else if (array[array.size - 1].startsWith(h.finishPagePath) &&
                            array[2].startsWith(apiHost)
                        ) {
                            // Reached when the last segment starts with the fragment's
                            // finishPagePath and the authority starts with apiHost, whose
                            // authority includes any port. The fragment refreshes its parent, and
                            // handle then becomes true so the finish page itself is not loaded.
                            h.scheduleParentRefresh()
                        } else {
                            // A store link stops the current load but still continues into the
                            // web-scheme branch below, where an installed store app may take it.
                            if (array[2].startsWith("play.google.com")) h.webView?.stopLoading()
                            if (!array[0].startsWith("http:") &&
                                !array[0].startsWith("https:") &&
                                !array[0].startsWith("data:") &&
                                !array[0].startsWith("javascript:")
                            ) {
                                // nspkPay on the shared view model picks the launch path. When it
                                // is set, the URL goes to launchIntentUri. Otherwise
                                // launchPaymentUri is tried first, and on success the WebView
                                // reloads the URL of the operation in operationLiveData; on
                                // failure launchIntentUri is used.
                                if (h.sharedViewModel.nspkPay) {
                                    Log.d("MURL", "sbp")
                                    h.launchIntentUri(url)
                                } else {
                                    Log.d("MURL", "sberpay")
                                    val deepLink = Uri.parse(url)
                                    // A null operation makes the !! throw. The outer catch then
                                    // leaves handle at its base value.
                                    if (h.launchPaymentUri(deepLink)) h.loadUrl(h.sharedViewModel.operationLiveData.value!!.url)
                                    else
                                        h.launchIntentUri(url)
                                }
                            } else {
                                // Web URLs become a browsable intent so that an installed
                                // non-browser app registered for the link can open it instead of
                                // the WebView.
                                val deepLinkIntent = parseBrowsableIntent(url)

                                // From Android R, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes
                                // startActivity throw ActivityNotFoundException when only browsers
                                // could open the link. That skips handle = true, so the base
                                // answer comes back and the WebView loads the page. Assigning
                                // flags replaces any flags parsed from the URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    deepLinkIntent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                                    h.startActivity(deepLinkIntent)
                                    // deepLinkOpened copies nspkPay at the moment an app was
                                    // launched, so it turns true only for launches while nspkPay
                                    // is on.
                                    h.deepLinkOpened = h.sharedViewModel.nspkPay

                                } else {
                                    // Before R the filtering is done by hand. Every activity able
                                    // to take the intent is listed, then narrowed by the
                                    // fragment's findNonMatchingActivities.
                                    val resolveInfoList = h.context!!.packageManager.queryIntentActivities(deepLinkIntent, 0)
                                    val filteredResolveInfoList = h.findNonMatchingActivities(resolveInfoList)
                                    // With no activity left, the WebView is told to load the URL
                                    // and the base answer is returned, skipping handle = true.
                                    if (filteredResolveInfoList.isEmpty()) {
                                        view.loadUrl(url)
                                        return handle
                                    } else if (filteredResolveInfoList.size > 1) {
                                        // Several candidates: the intent is started unchanged and
                                        // the system resolves among them.
                                        h.startActivity(deepLinkIntent)
                                        h.deepLinkOpened = h.sharedViewModel.nspkPay
                                    } else {
                                        // Exactly one candidate: a freshly parsed intent is pinned
                                        // to that activity's package and class, so no other
                                        // handler can be chosen.
                                        val resolveInfo = filteredResolveInfoList.first()
                                        val deepLinkIntentDirect = parseBrowsableIntent(url)
                                        deepLinkIntentDirect.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name)

                                        h.startActivity(deepLinkIntentDirect)
                                        h.deepLinkOpened = h.sharedViewModel.nspkPay
                                    }
                                }
                            }
                        }
                        // Reached only when routing raised no exception. From here the WebView
                        // does not load the URL.
                        handle = true
                    }
                } catch (_: Exception) {}
                return handle
            }
            2 -> {
                super.shouldOverrideUrlLoading(view, url)
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        var router = DeeplinkRouter
                        if (router.isInnerDeeplink(url)) {
                            if (!router.process(url, App.currentActivity as NewMainActivity)) view.context?.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else if (router.isServiceDeeplink(url)) {
                            // Same routing as mode 0, except the services come from
                            // NewsDetailFragment, whose servicesViewModel is itself read through
                            // value and may be null.
                            var item= try { (host as NewsDetailFragment).servicesViewModel.value?.services?.value?.filterIsInstance<ServiceItem>()?.find { url==it.url } } catch(ex: java.lang.Exception) {null}
                            if (item!=null) {
                                (App.currentActivity as NewMainActivity).selectService(item)
                            } else view.context?.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } catch (_: Exception) {}
                return true
            }
            3 -> {
                // Same steps as mode 1 for a CardWebFragment host. The launching and filtering go
                // through the openUri, openDeepLink and filterNonBrowserActivities helpers called
                // on CardWebFragment.
                var handle = super.shouldOverrideUrlLoading(view, url)
                var h = host as CardWebFragment
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Logger2.log(AppUtils.logger, "MURL", url)
                        val regexp = java.util.regex.Pattern.compile("/")
                        val array = url.split(regexp)
                        if (array.size < 2) {
                            view.context?.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        } else if (array[array.size - 1].startsWith(h.finishPage) &&
                                array[2].startsWith(apiHost)
                            ) {
                            // The finish page on the API host makes the fragment finish after a
                            // delay, and handle becomes true.
                            h.finishAfterDelay()
                        } else {
                            if (array[2].startsWith("play.google.com")) {
                                h.webView?.stopLoading()
                            }
                            if (!array[0].startsWith("http:") && !array[0].startsWith("https:") && !array[0].startsWith(
                                    "data:"
                                ) &&
                                    !array[0].startsWith("javascript:")
                            ) {
                                // With nspkPay set, the URL goes to openUri. Otherwise
                                // openDeepLink is tried, and on success the page of
                                // createdOperation.url is loaded again. Either of those being null
                                // throws into the outer catch.
                                if (h.getSharedCardInfoViewModel().nspkPay) {
                                    Log.d("MURL", "sbp")
                                    CardWebFragment.openUri(h, url)
                                } else {
                                    Log.d("MURL", "sberpay")
                                    val deepLink = Uri.parse(url)
                                    if (CardWebFragment.openDeepLink(h, deepLink)) {
                                        h.loadPage(h.getSharedCardInfoViewModel().createdOperation!!.url!!)
                                    } else {
                                        CardWebFragment.openUri(h, url)
                                    }
                                }
                            } else {
                                val deepLinkIntent =
                                    parseBrowsableIntent(url)

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    deepLinkIntent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                                    h.startActivity(deepLinkIntent)
                                    // redirectPending copies nspkPay once an app has been launched
                                    // for the link.
                                    h.redirectPending = h.getSharedCardInfoViewModel().nspkPay

                                } else {
                                    val resolveInfoList =
                                        h.context!!.packageManager.queryIntentActivities(
                                            deepLinkIntent,
                                            0
                                        )
                                    val filteredResolveInfoList =
                                        CardWebFragment.filterNonBrowserActivities(h, resolveInfoList)
                                    // With no activity left after filterNonBrowserActivities, the
                                    // WebView loads the URL and the base answer is returned. More
                                    // than one lets the system choose; exactly one is targeted
                                    // directly.
                                    if (filteredResolveInfoList.isEmpty()) {
                                        view.loadUrl(url)
                                        return handle
                                    } else if (filteredResolveInfoList.size > 1) {
                                            h.startActivity(deepLinkIntent)
                                            h.redirectPending = h.getSharedCardInfoViewModel().nspkPay
                                    } else {
                                        val resolveInfo = filteredResolveInfoList.first()
                                        val deepLinkIntentDirect = parseBrowsableIntent(url)
                                        deepLinkIntentDirect.setClassName(
                                            resolveInfo.activityInfo.applicationInfo.packageName,
                                            resolveInfo.activityInfo.name
                                        )

                                        h.startActivity(deepLinkIntentDirect)
                                        h.redirectPending = h.getSharedCardInfoViewModel().nspkPay

                                    }
                                }

                            }

                        }
                        // Set only after routing finished without an exception.
                        handle = true
                    }
                } catch (_: Exception) {}
                return handle
            }
            4 -> {
                super.shouldOverrideUrlLoading(view, url)
                // This try both works out whether the URL is a service deeplink and returns early
                // when this overload must not go on. That covers Android N and up, in-app
                // deeplinks, and any exception, all of which return true.
                val serviceDeeplink = try {
                    Logger2.log(AppUtils.logger, "SERVICE_URL", "URL: $url")
                    // From N up, routeServiceRequest routes the URL. This early return keeps the
                    // forwarded call from doing it again, although the log line above still runs a
                    // second time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return true
                    if (DeeplinkRouter.isInnerDeeplink(url)) {
                        val activity = App.currentActivity as NewMainActivity
                        if (!DeeplinkRouter.process(url, activity)) {
                            view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                        return true
                    }
                    DeeplinkRouter.isServiceDeeplink(url)
                } catch (_: Exception) { return true }
                val wf = host as WebPageFragment
                try {
                    if (serviceDeeplink) {
                        // Exact URL match against the fragment's items. A match opens that
                        // service. A miss, or a URL that is not a service deeplink, goes to the
                        // fragment's handleUrl.
                        val service = wf.items.firstOrNull { url == it.url }
                        if (service != null) {
                            (App.currentActivity as NewMainActivity).selectService(service)
                            return true
                        }
                    }
                    wf.handleUrl(url)
                } catch (_: Exception) {}
                return true
            }
            5 -> {
                // routeLegacyUrl does its own version check and returns true in every case.
                return routeLegacyUrl(view, url)
            }
            else -> {
                // Default mode, with a MainListAdapter host whose banners supply the services. The
                // lookup has no try of its own, so a host of another type ends in the outer catch
                // and the link is dropped while true is still returned.
                super.shouldOverrideUrlLoading(view, url)
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        var router = DeeplinkRouter
                        if (router.isInnerDeeplink(url)) {
                            if (!router.process(url, App.currentActivity as NewMainActivity)) view.context?.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else if (router.isServiceDeeplink(url)) {
                            var item= (host as MainListAdapter).banners.filterIsInstance<ServiceItem>().find{url==it.url}
                            if (item==null) {
                                view.context?.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } else (App.currentActivity as NewMainActivity).selectService(item)
                        } else view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } catch (_: Exception) {}
                return true
            }
        }
    }

    /**
     * WebView calls this from Android N for each navigation. In modes 0, 1, 2, 3 and the default,
     * the super call at the top of the branch runs this class's String overload, which stays idle
     * on these versions. Only modes 1 and 3 can return false.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        when (mode) {
            0 -> {
                super.shouldOverrideUrlLoading(view, request)
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true
                    // A request without a URL is claimed and ignored.
                    val url = request.url?.toString() ?: return true
                    // The cast sits inside the try, so a host of another type is caught and the
                    // navigation is simply dropped.
                    val h = host as InfoFragment
                    Logger2.log(AppUtils.logger, "FAQ_URL", url)
                    var router = DeeplinkRouter
                    if (router.isInnerDeeplink(url)) {
                        Logger2.log(AppUtils.logger, "FAQ_URL", "INNER DEEPLINK")
                        if (!router.process(url, App.currentActivity as NewMainActivity)) view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else if (router.isServiceDeeplink(url)) {
                        Logger2.log(AppUtils.logger, "FAQ_URL", "SERVICE DEEPLINK")
                        // Same lookup as the String overload. Any failure or miss yields null, and
                        // the link then opens externally.
                        var item= try { h.servicesViewModel.services.value?.filterIsInstance<ServiceItem>()?.find { url==it.url } } catch(ex: java.lang.Exception) {null}
                        if (item!=null) {
                            Logger2.log(AppUtils.logger, "FAQ_URL", "OPEN SERVICE")
                            (App.currentActivity as NewMainActivity).selectService(item)
                        } else view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else view.context?.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) {}
                return true
            }
            1 -> {
                // handle gets what the String overload returns through the base class. Its mode 1
                // branch is idle from N up and just passes back its own base answer.
                var handle = super.shouldOverrideUrlLoading(view, request)
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val url = request.url?.toString()
                        if (url != null) {
                            var h = host as VirtualCardIssueWebFragment
                            Logger2.log(AppUtils.logger,"MURL",url)
                            val regexp = java.util.regex.Pattern.compile("/")
                            val array = url.split(regexp)
                            if (array.size < 2) view.context?.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            ) else if (array[array.size - 1].startsWith(h.finishPagePath) &&
                                array[2].startsWith(apiHost)
                            ) {
                                // As in the String overload, the finish page on the API host
                                // triggers scheduleParentRefresh instead of being loaded.
                                h.scheduleParentRefresh()
                            } else {
                                if (array[2].startsWith("play.google.com")) h.webView?.stopLoading()
                                if (!array[0].startsWith("http:") &&
                                    !array[0].startsWith("https:") &&
                                    !array[0].startsWith("data:") &&
                                    !array[0].startsWith("javascript:")
                                ) {
                                    if (h.sharedViewModel.nspkPay) {
                                        Log.d("MURL", "sbp")
                                        h.launchIntentUri(url)
                                    } else {
                                        Log.d("MURL", "sberpay")
                                        val deepLink = Uri.parse(url)
                                        // If launchPaymentUri succeeds but operationLiveData holds
                                        // no value, the !! throws and handle keeps its base value.
                                        if (h.launchPaymentUri(deepLink)) h.loadUrl(h.sharedViewModel.operationLiveData.value!!.url)
                                        else
                                            h.launchIntentUri(url)
                                    }
                                } else {
                                    val deepLinkIntent = parseBrowsableIntent(url)

                                    // On R and up a missing non-browser handler throws from
                                    // startActivity. handle then stays at its base value, so the
                                    // WebView loads the page itself.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        deepLinkIntent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                                        h.startActivity(deepLinkIntent)
                                        h.deepLinkOpened = h.sharedViewModel.nspkPay

                                    } else {
                                        val resolveInfoList = h.context!!.packageManager.queryIntentActivities(deepLinkIntent, 0)
                                        val filteredResolveInfoList = h.findNonMatchingActivities(resolveInfoList)
                                        // The WebView loads the URL directly when
                                        // findNonMatchingActivities leaves nothing.
                                        if (filteredResolveInfoList.isEmpty()) {
                                            view.loadUrl(url)
                                            return handle
                                        } else if (filteredResolveInfoList.size > 1) {
                                            h.startActivity(deepLinkIntent)
                                            h.deepLinkOpened = h.sharedViewModel.nspkPay
                                        } else {
                                            // A single remaining activity gets an explicit
                                            // component taken from its ResolveInfo.
                                            val resolveInfo = filteredResolveInfoList.first()
                                            val deepLinkIntentDirect = parseBrowsableIntent(url)
                                            deepLinkIntentDirect.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name)

                                            h.startActivity(deepLinkIntentDirect)
                                            h.deepLinkOpened = h.sharedViewModel.nspkPay
                                        }
                                    }
                                }
                            }
                            // Marks the navigation handled only after routing completed without an
                            // exception.
                            handle = true
                        }
                    }
                } catch (_: Exception) {}
                return handle
            }
            2 -> {
                super.shouldOverrideUrlLoading(view, request)
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true
                    val url = request.url?.toString() ?: return true
                    val h = host as NewsDetailFragment
                    Logger2.log(AppUtils.logger, "FAQ_URL", url)
                    var router = DeeplinkRouter
                    if (router.isInnerDeeplink(url)) {
                        Logger2.log(AppUtils.logger, "FAQ_URL", "INNER DEEPLINK")
                        if (!router.process(url, App.currentActivity as NewMainActivity)) view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else if (router.isServiceDeeplink(url)) {
                        Logger2.log(AppUtils.logger, "FAQ_URL", "SERVICE DEEPLINK")
                        // Service lookup for a NewsDetailFragment host. A missing view model, a
                        // null list or no match gives null and opens the URL externally.
                        var item= try { h.servicesViewModel.value?.services?.value?.filterIsInstance<ServiceItem>()?.find { url==it.url } } catch(ex: java.lang.Exception) {null}
                        if (item!=null) {
                            Logger2.log(AppUtils.logger, "FAQ_URL", "OPEN SERVICE")
                            (App.currentActivity as NewMainActivity).selectService(item)
                        } else view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else view.context?.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) {}
                return true
            }
            3 -> {
                // handle starts with the String overload's mode 3 result, which comes back
                // unchanged from N up.
                var handle = super.shouldOverrideUrlLoading(view, request)
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val url = request.url?.toString()
                        if (url != null) {
                            var h = host as CardWebFragment
                            Logger2.log(AppUtils.logger, "MURL", url)
                            val regexp = java.util.regex.Pattern.compile("/")
                            val array = url.split(regexp)
                            Logger2.log(AppUtils.logger, "MURL", array.toString())
                            if (array.size < 2) {
                                view.context?.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(url)
                                    )
                                )
                            } else if (array[array.size - 1].startsWith(h.finishPage) &&
                                    array[2].startsWith(apiHost)
                                ) {
                                // Finish page on the API host: the fragment finishes after a delay
                                // and the page is not loaded.
                                h.finishAfterDelay()
                            } else {
                                if (array[2].startsWith("play.google.com")) {
                                    h.webView?.stopLoading()
                                }
                                if (!array[0].startsWith("http:") && !array[0].startsWith("https:") && !array[0].startsWith(
                                        "data:"
                                    ) &&
                                        !array[0].startsWith("javascript:")
                                ) {
                                    // nspkPay chooses openUri directly. Otherwise openDeepLink is
                                    // tried first, and a null createdOperation or url throws into
                                    // the outer catch.
                                    if (h.getSharedCardInfoViewModel().nspkPay) {
                                        Log.d("MURL", "sbp")
                                        CardWebFragment.openUri(h, url)
                                    } else {
                                        Log.d("MURL", "sberpay")
                                        val deepLink = Uri.parse(url)
                                        if (CardWebFragment.openDeepLink(h, deepLink)) {
                                            h.loadPage(h.getSharedCardInfoViewModel().createdOperation!!.url!!)
                                        } else {
                                            CardWebFragment.openUri(h, url)
                                        }
                                    }
                                } else {
                                    val deepLinkIntent =
                                        parseBrowsableIntent(url)

                                    // On R and up a link with only browser handlers throws
                                    // ActivityNotFoundException. The catch leaves handle at the
                                    // base answer, so the WebView loads the page.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        deepLinkIntent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                                        h.startActivity(deepLinkIntent)
                                        h.redirectPending = h.getSharedCardInfoViewModel().nspkPay

                                    } else {
                                        val resolveInfoList =
                                            h.context!!.packageManager.queryIntentActivities(
                                                deepLinkIntent,
                                                0
                                            )
                                        val filteredResolveInfoList =
                                            CardWebFragment.filterNonBrowserActivities(h, resolveInfoList)
                                        // filterNonBrowserActivities left nothing, so the page is
                                        // loaded in this WebView and handle keeps its base value.
                                        if (filteredResolveInfoList.isEmpty()) {
                                            Logger2.log(AppUtils.logger, "MURL", "load 1")
                                            view.loadUrl(url)
                                            return handle
                                        } else if (filteredResolveInfoList.size > 1) {
                                                h.startActivity(deepLinkIntent)
                                                h.redirectPending = h.getSharedCardInfoViewModel().nspkPay
                                        } else {
                                            val resolveInfo = filteredResolveInfoList.first()
                                            val deepLinkIntentDirect = parseBrowsableIntent(url)
                                            deepLinkIntentDirect.setClassName(
                                                resolveInfo.activityInfo.applicationInfo.packageName,
                                                resolveInfo.activityInfo.name
                                            )

                                            h.startActivity(deepLinkIntentDirect)
                                            h.redirectPending = h.getSharedCardInfoViewModel().nspkPay

                                        }
                                    }

                                }

                            }
                            // Reached only after routing raised no exception.
                            handle = true
                        }
                    }
                } catch (_: Exception) {}
                return handle
            }
            4 -> {
                // Mode 4 navigations from Android N go through routeServiceRequest.
                return routeServiceRequest(view, request)
            }
            5 -> {
                // Mode 5 navigations from Android N go through routeServiceRequestWithFallback.
                return routeServiceRequestWithFallback(view, request)
            }
            else -> {
                super.shouldOverrideUrlLoading(view, request)
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true
                    val url = request.url?.toString() ?: return true
                    val h = host as MainListAdapter
                    Logger2.log(AppUtils.logger, "FAQ_URL", url)
                    var router = DeeplinkRouter
                    if (router.isInnerDeeplink(url)) {
                        Logger2.log(AppUtils.logger, "FAQ_URL", "INNER DEEPLINK")
                        if (!router.process(url, App.currentActivity as NewMainActivity)) view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else if (router.isServiceDeeplink(url)) {
                        Logger2.log(AppUtils.logger, "FAQ_URL", "SERVICE DEEPLINK")
                        // Unlike modes 0 and 2, selectService is guarded here on its own. A
                        // failing service switch therefore falls back to opening the URL
                        // externally instead of dropping it.
                        var item= h.banners.filterIsInstance<ServiceItem>().find{url==it.url}
                        if (item!=null) {
                            Logger2.log(AppUtils.logger, "FAQ_URL", "OPEN SERVICE")
                            try {
                                (App.currentActivity as NewMainActivity).selectService(item)
                            } catch (_: Exception) {
                                view.context?.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        } else view.context?.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else view.context?.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) {}
                return true
            }
        }
    }

    /**
     * Below Android N, modes 1, 3, 4 and 5 let a page continue only when the trust-store check
     * below accepts the certificate. From N up, and in every other mode, the base class decides,
     * and it cancels the request.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        when (mode) {
            1, 3, 4, 5 -> {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    super.onReceivedSslError(view, handler, error)
                } else if (error != null && error.primaryError == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_IDMISMATCH) && isTrustedCertificate(error.certificate)) {
                    // Only an error whose primaryError is SSL_UNTRUSTED reaches the trust-store
                    // check. A host-name mismatch cancels even when the certificate chain would be
                    // accepted.
                    handler?.proceed()
                } else {
                    // Any other error, a null error or a rejected certificate cancels the load. A
                    // null handler means nothing is signalled.
                    handler?.cancel()
                }
            }
            else -> {
                // Modes 0, 2 and the default keep the base class's handling on every version.
                super.onReceivedSslError(view, handler, error)
            }
        }
    }

    // Accepts the certificate only if a trust manager of the app's own trust store trusts it.
    private fun isTrustedCertificate(certificate: SslCertificate): Boolean {
        certificate.issuedTo.dName
        try {
            // SslCertificate keeps its X509Certificate in a private field, read here by
            // reflection. If the field is missing, inaccessible or holds another type, the outer
            // catch rejects the certificate.
            val declaredField: Field = certificate.javaClass.getDeclaredField("mX509Certificate")
            declaredField.isAccessible = true
            val certificates = arrayOf(declaredField.get(certificate) as X509Certificate)
            // Each X509TrustManager of ManualTrustManagerFactory.trustStore gets a turn, and other
            // manager types are skipped. The first one whose checkServerTrusted does not throw
            // accepts the certificate.
            for (manager in ManualTrustManagerFactory.trustStore.trustManagers) {
                if (manager is X509TrustManager) {
                    try {
                        // The chain passed holds only the single certificate taken from the error.
                        manager.checkServerTrusted(certificates, "generic")
                        return true
                    } catch (_: Exception) {}
                }
            }
        } catch (_: Exception) {}
        // Returned when no manager accepted the certificate or the reflection failed.
        return false
    }

    /**
     * Runs after each page load. In modes 1 and 3 it hands control to the surrounding screen when
     * the host fragment is hidden at that point. In modes 4 and 5 it hides the loading view.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        when (mode) {
            1 -> {
                super.onPageFinished(view, url)
                val h=(host as VirtualCardIssueWebFragment)
                // The parent, a SharedCardIssueFragment imported here as VirtualCardIssueFragment,
                // runs completeIssue in its own lifecycleScope, so the work is cancelled if the
                // parent is destroyed. requireParentFragment throws IllegalStateException when
                // there is no parent.
                if (h.isHidden) {
                    val parent = h.requireParentFragment() as VirtualCardIssueFragment
                    parent.lifecycleScope.launch { parent.completeIssue() }
                }
            }
            3 -> {
                super.onPageFinished(view, url)
                val h=(host as CardWebFragment)
                if (h.isHidden) {
                    // While the app is visible, ShowPay is shown from the FastPayActivity's
                    // lifecycleScope. Otherwise the TransportCardFragment parent opens the
                    // operation screen. Both casts need the fragment to sit in those containers.
                    if (App.appVisible) {
                        val activity = h.activity as FastPayActivity
                        activity.lifecycleScope.launch { ShowPay(activity).show() }
                    } else
                        (h.requireParentFragment() as TransportCardFragment).openOperationScreen()
                }
            }
            4 -> {
                val wf=(host as WebPageFragment)
                try {
                    // The progress view is hidden only once getProgress reports 100. Any exception
                    // from reading the views is ignored.
                    if (wf.webView.getProgress()==100 && wf.progressView.visibility!=View.GONE) wf.progressView.visibility=View.GONE
                } catch (_: Exception) {}
                // Drops the page's Content-Security-Policy meta tag.
                view?.loadUrl("javascript:(function(){document.querySelector(\"[http-equiv='Content-Security-Policy']\").remove();})()");
                // Here the base call comes after the page work, whereas modes 1 and 3 call it
                // first.
                super.onPageFinished(view, url)
            }
            5 -> {
                val wvf=(host as WebViewFragment)
                try {
                    // Same progress handling as mode 4, using the WebViewFragment's loadingView.
                    // No script is injected in this mode.
                    if (wvf.webView.getProgress()==100 && wvf.loadingView.visibility!=View.GONE) wvf.loadingView.visibility=View.GONE
                } catch (_: Exception) {}
                super.onPageFinished(view, url)
            }
            else ->
                super.onPageFinished(view, url)
        }
    }

    /**
     * Only logs in modes 1, 4 and 5. toString turns a null URL into the text null.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (mode) {
            1 -> {
                Log.d("MURL","start $url")

                super.onPageStarted(view, url, favicon)
            }
            4 -> {
                Logger2.log(AppUtils.logger,"URL",url.toString())

                super.onPageStarted(view, url, favicon)
            }
            5 -> {
                Logger2.log(AppUtils.logger,"URL",url.toString())
                super.onPageStarted(view, url, favicon)
            }
            else ->
                super.onPageStarted(view, url, favicon)
        }
    }

    /**
     * Handles mode 4 navigations from Android N. In-app deeplinks go to DeeplinkRouter with an
     * external ACTION_VIEW fallback, and service deeplinks matching one of the WebPageFragment's
     * items open that service. Every other URL, including unmatched service links, goes to the
     * fragment's handleUrl. It returns true in every case, so the WebView never loads the
     * navigation itself.
     */
    private fun routeServiceRequest(view: WebView, request: WebResourceRequest): Boolean {
    // The base request overload forwards to this class's String overload, whose mode 4 branch logs
    // and returns at once on these versions. Its result is ignored.
    super.shouldOverrideUrlLoading(view, request)
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val url = request.url?.toString()
            Logger2.log(AppUtils.logger, "SERVICE_URL", "URL: $url")
            if (url != null) {
                // This local host shadows the property as a WebPageFragment. A host of another
                // type throws into the catch, and the navigation is dropped.
                val host = host as WebPageFragment
                when {
                    DeeplinkRouter.isInnerDeeplink(url) -> {
                        val activity = App.currentActivity as NewMainActivity
                        if (!DeeplinkRouter.process(url, activity)) {
                            view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                    }
                    DeeplinkRouter.isServiceDeeplink(url) -> {
                        val service = host.items.firstOrNull { url == it.url }
                        if (service != null) {
                            // A failing selectService falls back to opening the URL externally.
                            try {
                                (App.currentActivity as NewMainActivity).selectService(service)
                            } catch (_: Exception) {
                                view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        } else {
                            host.handleUrl(url)
                        }
                    }
                    else -> host.handleUrl(url)
                }
            }

        }
        // Below N nothing is routed here, because the String overload already did it.
        true
    } catch (_: Exception) { true }
}

    /**
     * Mode 5 counterpart of routeServiceRequest from Android N, with a WebViewFragment host whose
     * extraHeaders list is searched for a service by exact URL. Unlike mode 4, an unmatched
     * service deeplink is loaded inside this WebView. Any other URL goes to an external app
     * through ACTION_VIEW instead of back to the host.
     */
    private fun routeServiceRequestWithFallback(view: WebView, request: WebResourceRequest): Boolean {
        super.shouldOverrideUrlLoading(view, request)
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val url = request.url?.toString()
                Logger2.log(AppUtils.logger, "SERVICE_URL", "URL: $url")
                if (url != null) {
                    val host = host as WebViewFragment
                    when {
                        DeeplinkRouter.isInnerDeeplink(url) -> {
                            val activity = App.currentActivity as NewMainActivity
                            if (!DeeplinkRouter.process(url, activity)) {
                                view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        }
                        DeeplinkRouter.isServiceDeeplink(url) -> {
                            val service = host.extraHeaders.firstOrNull { url == it.url }
                            if (service != null) {
                                try {
                                    (App.currentActivity as NewMainActivity).selectService(service)
                                } catch (_: Exception) {
                                    view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                }
                            } else {
                                // loadUrl starts a new navigation in the same WebView while true
                                // is returned for this one.
                                view.loadUrl(url)
                            }
                        }
                        else -> view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }
            true
        } catch (_: Exception) { true }
    }

    /**
     * Mode 5 routing below Android N, matching routeServiceRequestWithFallback, except that
     * selectService has no fallback of its own. If it throws, the outer catch returns true and
     * nothing opens.
     */
    private fun routeLegacyUrl(view: WebView, url: String): Boolean {
        // This super call is WebViewClient's own String implementation, so unlike the request
        // overload's super call it does not come back into this class.
        super.shouldOverrideUrlLoading(view, url)
        return try {
            Logger2.log(AppUtils.logger, "SERVICE_URL", "URL: $url")
            // From N up this is reached only through the request overload's super call, so nothing
            // is routed and true is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                when {
                    DeeplinkRouter.isInnerDeeplink(url) -> {
                        val activity = App.currentActivity as NewMainActivity
                        if (!DeeplinkRouter.process(url, activity)) {
                            view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                    }
                    DeeplinkRouter.isServiceDeeplink(url) -> {
                        val host = host as WebViewFragment
                        val service = host.extraHeaders.firstOrNull { url == it.url }
                        if (service != null) {
                            (App.currentActivity as NewMainActivity).selectService(service)
                        } else {
                            view.loadUrl(url)
                        }
                    }
                    else -> view.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            true
        } catch (_: Exception) { true }
    }

    /**
     * Parses the URL with URI_INTENT_SCHEME, so both intent: URIs and plain URIs become intents.
     * It then adds CATEGORY_BROWSABLE and clears any component and selector the URI named. The
     * system therefore resolves the intent only by action, data and categories, against activities
     * that accept browsable intents. A malformed URL makes parseUri throw URISyntaxException,
     * which the callers' outer catch absorbs.
     */
    private fun parseBrowsableIntent(url: String): Intent {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        // Clearing the selector keeps the URI from steering resolution through a second intent.
        intent.selector = null
        return intent
    }

}
