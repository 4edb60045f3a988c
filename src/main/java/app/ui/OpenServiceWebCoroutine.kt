/*
 * Replaces the services list with a web page for one service. It logs the URL, hides the list,
 * stores a new WebViewFragment in webPage, swaps it into tickets_container with slide animations,
 * enables Up, and titles the toolbar with the service name. Any exception, such as a null URL,
 * silently skips the remaining steps.
 */
package app.ui

import app.analytics2.AppUtils
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.service.ServiceItem

/** Opens the service's web page over the services list of [fragment]. */
class OpenServiceWebCoroutine(val info: ServiceItem, val fragment: ServicesFragment) {
  operator fun invoke() {
    try {
        AppUtils.logger.log("SERVICE_OPWENWEB", info.url!!)
        fragment.hideServices()
        WebViewFragment(info.url!!,
            fragment.viewModel.services.value as List<ServiceItem>? ?: emptyList())
            .also { fragment.webPage = it }
        val t = fragment.childFragmentManager.beginTransaction()
        t.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
        t.replace(R.id.tickets_container, fragment.webPage!!, "web_service_fragment")
        t.commit()
        (fragment.activity as NewMainActivity).setHomeUpEnabled(true)
        (fragment.activity as NewMainActivity)
            .updateToolbar(info.name, false, null, false)
    } catch (ex: Exception) {
    }
}
}
