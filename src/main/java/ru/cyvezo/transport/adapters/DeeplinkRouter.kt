/*
 * Sorts URL strings and sends app deeplinks to screens of NewMainActivity. isInnerDeeplink and
 * isServiceDeeplink test prefixes. process parses the string as a URI, picks a branch by its host,
 * checks that branch's feature flag or setting, and calls the activity. It returns true when it
 * handled the link, and false when the host is unknown or the gate is off, so the caller can fall
 * back to other handling.
 */
package ru.cyvezo.transport.adapters

import android.view.View
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import java.net.URI
import kotlinx.coroutines.launch
import app.log.ErrorLogger as PrefsHelper
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.utils.SettingsKeys
import app.main.faqCoroutine

@Keep
object DeeplinkRouter {

    fun isInnerDeeplink(url: String): Boolean {
        // Both prefixes are matched case-sensitively, because ignoreCase is false.
        return url.startsWith("transitgo", false) || url.startsWith("fareline-", false)
    }

    fun isServiceDeeplink(url: String): Boolean {
        val siteUrls = BuildConfig.SITE_URLS
        // Logs the punycode form of each site URL; the result is decided below
        for (siteUrl in siteUrls) {
            Logger2.log(AppUtils.logger, "punycode", "mURL = $url")
            Logger2.log(AppUtils.logger, "punycode", "mPunycode = ${AppUtils.toPunycode(siteUrl)}")
            Logger2.log(AppUtils.logger, "punycode", "mRes = ${url.startsWith(AppUtils.toPunycode(siteUrl), false)}")
            if (url.startsWith(AppUtils.toPunycode(siteUrl), false)) break
        }
        // Returns false whenever services are disabled. Otherwise a URL matches if it starts with
        // a site URL as written or, failing that, with that URL's punycode form.
        var isService = false
        if (FeatureFlags.isServicesEnabled()) {
            for (siteUrl in siteUrls) {
                if (url.startsWith(siteUrl, false)) {
                    isService = true
                    break
                }
            }
            if (!isService) {
                for (siteUrl in siteUrls) {
                    if (url.startsWith(AppUtils.toPunycode(siteUrl), false)) {
                        isService = true
                        break
                    }
                }
            }
        }
        return isService
    }

    fun process(deeplink: String, activity: NewMainActivity): Boolean {
        // A string that is not a valid URI makes URI.create throw, and process does not catch that
        // exception.
        val uri = URI.create(deeplink)
        Logger2.log(AppUtils.logger, "DEEPLINK", "$deeplink | ${uri.host} | ${uri.path}")

        return when (uri.host) {
            "signup" -> {
                if (!SecureSettings.refreshRegionId()) {
                    activity.openSignUp(false)
                    true
                } else false
            }
            "main" -> {
                if (FeatureFlags.isMainEnabled()) {
                    activity.selectHome()
                    true
                } else false
            }
            "services" -> {
                if (FeatureFlags.isServicesEnabled()) {
                    // Hides the background view and any bottom sheets before it switches the
                    // bottom navigation to the services item.
                    activity.mBlueBG.visibility = View.GONE
                    activity.dismissBottomSheets()
                    activity.navigation.selectedItemId = activity.servicesItemId
                    true
                } else false
            }
            "balance" -> {
                if (FeatureFlags.canUseCards()) {
                    activity.selectTransportCard()
                    true
                } else false
            }
            "profile" -> {
                activity.selectProfileTab()
                true
            }
            "maps" -> {
                if (FeatureFlags.canShowMaps()) {
                    activity.selectMap()
                    true
                } else false
            }
            "news" -> {
                if (FeatureFlags.isNewsAvailable()) {
                    // All slashes are removed before parsing, so /42 gives 42 and /4/2 also gives
                    // 42. An empty or non-numeric path gives 0, which opens the section instead.
                    val op = try {
                        uri.path.replace("/", "").toInt(10)
                    } catch (_: Exception) { 0 }
                    // Zero and negative numbers both take the section branch.
                    if (op > 0) {
                        activity.openOperationById(op)
                    } else {
                        activity.navigateToSection(14)
                    }
                    true
                } else false
            }
            "faq" -> {
                if (FeatureFlags.canShowFaq()) {
                    val op = try {
                        uri.path.replace("/", "").toInt(10)
                    } catch (_: Exception) { 0 }
                    if (op > 0) {
                        // Shows progress before faqCoroutine starts in the activity's
                        // lifecycleScope, so the work is cancelled if the activity is destroyed.
                        activity.showProgress()
                        activity.lifecycleScope.launch { faqCoroutine(activity, op) }
                    } else {
                        activity.navigateToSection(15)
                    }
                    true
                } else false
            }
            "about" -> {
                activity.navigateToSection(16)
                true
            }
            "support" -> {
                activity.navigateToSection(17)
                true
            }
            "feedback" -> {
                // Opens the same section as support, then shows feedback on top of it.
                activity.navigateToSection(17)
                activity.showFeedback(false)
                true
            }
            "history" -> {
                // Needs refreshRegionId to be true and both the card-mode and purchase flags to be
                // on; if any is false, the link is left unhandled.
                if (SecureSettings.refreshRegionId() && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    activity.openCardList()
                    true
                } else false
            }
            "virtual" -> {
                if (FeatureFlags.canUseCardMode2()) {
                    val path = uri.path
                    when (path) {
                        "/issue" -> {
                            if (FeatureFlags.canIssueCard()) {
                                // Reads the stored virtual-card user set for the current region
                                // group and region key.
                                val userSet = PrefsHelper.getString(
                                    SettingsKeys.getRegionalVCardGroupName(
                                        SecureSettings.getRegionGroup(),
                                        AppState.regionKey
                                    ),
                                    0, "virtual-card-user-set", null
                                )
                                // split always returns at least one element, so the first branch
                                // runs only when no value is stored.
                                if ((userSet?.split("|") ?: emptyList()).isEmpty()) {
                                    NewMainActivity.showHome(6, null, null, activity, true)
                                } else {
                                    NewMainActivity.selectTransportTab(11, null, null, activity, true)
                                }
                                true
                            } else false
                        }
                        "/list" -> {
                            NewMainActivity.selectTransportTab(15, null, null, activity, false)
                            true
                        }
                        else -> {
                            // Any other virtual path, including an empty one, opens the same
                            // screen as /list.
                            NewMainActivity.selectTransportTab(15, null, null, activity, false)
                            true
                        }
                    }
                } else false
            }
            else -> false
        }
    }
}
