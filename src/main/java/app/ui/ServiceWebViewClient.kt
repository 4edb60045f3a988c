/*
 * Intercepts every navigation in a web view and hands the URL to the app or an outside viewer
 * instead of loading it in place. A URL is tried first as an inner deeplink for DeeplinkRouter,
 * then as a service deeplink matched against the view model's current services. Anything else is
 * opened with a VIEW intent. Both overloads repeat this logic behind opposite SDK checks, so on
 * any device only one of them acts.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.adapters.DeeplinkRouter
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.ServicesViewModel

/** Routes inner deeplinks, opens service deeplinks through the view model's services, and opens other URLs externally. */
public class ServiceWebViewClient(
    public val viewModel: ServicesViewModel,
    public val sheet: AdBannerDialog
) : WebViewClient() {
    public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        super.shouldOverrideUrlLoading(view, url)
        try {
            if (Build.VERSION.SDK_INT < 24) {
                if (DeeplinkRouter.isInnerDeeplink(url)) {
                    // When the router reports that it did not handle the link, the URL goes to an
                    // outside viewer instead.
                    if (!DeeplinkRouter.process(url, App.currentActivity as NewMainActivity)) {
                        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        view.getContext()?.startActivity(browserIntent)
                    }
                } else if (DeeplinkRouter.isServiceDeeplink(url)) {
                    var serviceItem: ServiceItem? = null
                    try {
                        // A missing list, a failed cast or no service with an equal url all leave
                        // serviceItem null, which sends the link to the outside viewer.
                        val services = viewModel.services.value as List<ServiceItem>?
                        val list = services ?: emptyList()
                        serviceItem = list.firstOrNull({ element -> url == (element as ServiceItem).url })?.let { it as ServiceItem }
                    } catch (_: Exception) {}
                    if (serviceItem != null) {
                        (App.currentActivity as NewMainActivity).selectService(serviceItem)
                        // Once the app has switched to the matched service, the sheet is closed
                        // with false passed to dismissAndMarkViewed.
                        sheet.dismissAndMarkViewed(false)
                    } else {
                        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        view.getContext()?.startActivity(browserIntent)
                    }
                } else {
                    val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    view.getContext()?.startActivity(browserIntent)
                }
            }
        } catch (_: Exception) {}
        // True is returned on every path, including errors, so the web view itself never loads the
        // URL.
        return true
    }

    public override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The base implementation of this overload forwards to the String overload, which is why
        // that overload acts only below API 24.
        super.shouldOverrideUrlLoading(view, request)
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                val url = request.getUrl()?.toString()
                // A request without a URL is consumed with no action.
                if (url != null) {
                    if (DeeplinkRouter.isInnerDeeplink(url)) {
                        if (!DeeplinkRouter.process(url, App.currentActivity as NewMainActivity)) {
                            val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                            view.getContext()?.startActivity(browserIntent)
                        }
                    } else if (DeeplinkRouter.isServiceDeeplink(url)) {
                        var serviceItem: ServiceItem? = null
                        try {
                            val services = viewModel.services.value as List<ServiceItem>?
                            val list = services ?: emptyList()
                            serviceItem = list.firstOrNull({ element -> url == (element as ServiceItem).url })?.let { it as ServiceItem }
                        } catch (_: Exception) {}
                        if (serviceItem != null) {
                            (App.currentActivity as NewMainActivity).selectService(serviceItem)
                            sheet.dismissAndMarkViewed(false)
                        } else {
                            val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                            view.getContext()?.startActivity(browserIntent)
                        }
                    } else {
                        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        view.getContext()?.startActivity(browserIntent)
                    }
                }
            }
        } catch (_: Exception) {}
        return true
    }
}
