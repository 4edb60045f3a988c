/*
 * Inflates the info layout and fills its WebView with the about text for the current language,
 * formatted by WebViewHelper, with links routed through DeeplinkWebViewClient. A failed text
 * lookup falls back to an empty string so the page still loads. It then calls refreshHome on the
 * host activity, which must be a NewMainActivity, and turns on the options menu.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.activityViewModels
import app.analytics2.AppUtils
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.utils.WebViewHelper

/**
 * Information fragment rendering HTML text in a WebView.
 */
class InfoFragment : BaseTransportFragment() {

    lateinit var webView: WebView
    val infoViewModel by activityViewModels<InfoViewModel>()
    val servicesViewModel by activityViewModels<ServicesViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_info, container, false)

        webView = view.findViewById(R.id.web_view)
        webView.setWebViewClient(DeeplinkWebViewClient(this, 0))
        webView.settings.setDefaultFontSize(15)

        val viewModel = infoViewModel
        val html = WebViewHelper.formatHtmlData(
            try {
                app.card.sync.CompanyInfo.getAboutText(AppUtils.getLanguageCode())
            } catch (_: Exception) {
                ""
            }
        )
        // The asset base URL makes relative paths in the HTML resolve to files bundled in the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)

        (activity as NewMainActivity).refreshHome()
        setHasOptionsMenu(true)
        return view
    }
}
