/*
 * Routes home screen events to the host NewMainActivity, with kind choosing how the argument is
 * read. The argument can be a news item to open, a banner whose url is followed, a card number
 * that picks a transport tab, or a service menu constant. Kinds 3 and 4 open the virtual card
 * sheet or post work to the card scroller. A banner url goes through DeeplinkRouter: inner
 * deeplinks are processed directly, service deeplinks open a matching loaded service, and anything
 * else opens as a plain url.
 */
package app.ui

import a.CoroutineLauncher
import app.cardlist.ServiceMenuAdapter
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.adapters.DeeplinkRouter
import ru.cyvezo.transport.api.models.banner.Banner
import ru.cyvezo.transport.api.models.news.NewsInfo
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.ServicesViewModel

class MainFragmentCallback(
    val kind: Int,
    val fragment: HomeFragment
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        // Opens the matching service if the services list is loaded, otherwise falls back to the url
        fun selectServiceWhenLoaded(url: String) {
            val vm = fragment.servicesViewModel
            var service: ServiceItem? = null
            val collection = vm.services.getValue() as Collection<*>?
            if (collection != null && !collection.isEmpty()) {
                val list = vm.services.getValue() as List<*>?
                service = (list ?: emptyList<Any?>())
                    .firstOrNull { url == (it as ServiceItem).url } as ServiceItem?
            }
            if (service != null) {
                (fragment.activity as NewMainActivity).selectService(service)
            } else {
                fragment.openUrl(url)
            }
        }
        fun processDeeplinkOrOpenUrl(url: String?) {
            // A null url is passed as the empty string to every router check and to openUrl.
            if (DeeplinkRouter.isInnerDeeplink(url ?: "")) {
                DeeplinkRouter.process(url ?: "", fragment.requireActivity() as NewMainActivity)
            } else if (DeeplinkRouter.isServiceDeeplink(url ?: "")) {
                selectServiceWhenLoaded(url!!)
            } else {
                fragment.openUrl(url ?: "")
            }
        }
        when (kind) {
            0 -> {
                val news = arg as NewsInfo
                (fragment.activity as NewMainActivity).openNews(news)
            }
            1 -> {
                val banner = arg as Banner?
                if (banner == null) {
                    (fragment.requireActivity() as NewMainActivity)
                        .showSignUp(false)
                } else {
                    processDeeplinkOrOpenUrl(banner.url)
                }
            }
            2 -> {
                val card_no = arg as String?
                if (card_no == null || !card_no.startsWith("activate_")) {
                    NewMainActivity.selectTransportTab(15, null, null, fragment.activity as NewMainActivity, false)
                } else {
                    NewMainActivity.selectTransportTab(7, null, card_no.removePrefix("activate_"), fragment.activity as NewMainActivity, false)
                }
            }
            3 -> fragment.showVirtualCardFirstBannerSheet()
            // Posting queues the DispatchRunnable on the scroller's message queue instead of
            // running it now.
            4 -> fragment.virtualCardScroller.post(DispatchRunnable(fragment, 0))
            else -> {
                // The argument must be an Int; a value that matches none of the menu constants
                // does nothing.
                val any = arg as Int
                when (any) {
                    ServiceMenuAdapter.HISTORY_ITEM -> (fragment.activity as NewMainActivity).openCardList()
                    ServiceMenuAdapter.TRANSPORT_CARD_ITEM -> (fragment.activity as NewMainActivity).selectTransportCard()
                    ServiceMenuAdapter.NEWS_ITEM -> (fragment.activity as NewMainActivity).navigateToSection(14)
                    ServiceMenuAdapter.FAQ_ITEM -> (fragment.activity as NewMainActivity).navigateToSection(15)
                    ServiceMenuAdapter.RESIDENT_CARD -> (fragment.activity as NewMainActivity).selectTransportCard()
                }
            }
        }
    }
}
