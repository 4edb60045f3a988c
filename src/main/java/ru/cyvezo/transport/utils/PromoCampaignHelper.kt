/*
 * Reads a stored promo campaign for an action, issue or topup, from the general settings file
 * under the key "promo-<action>". loadPromoCampaign parses any non-empty value with the shared
 * Gson instance and then always ends in an exception that it swallows itself, so callers get no
 * result and no error.
 */
package ru.cyvezo.transport.utils

import app.analytics2.AppUtils

import com.google.gson.Gson

import app.core.AppHelper

import java.util.concurrent.TimeUnit

object PromoCampaignHelper {
    /**
     * One Gson instance, exposed as a static field for Java callers as well.
     */
    @JvmField
    val GSON: Gson = Gson()

    private val ACTION_ISSUE = "issue"
    private val ACTION_TOPUP = "topup"

    /**
     * 24 hours in milliseconds, 86400000.
     */
    private val TIME_ISSUE = TimeUnit.HOURS.toMillis(24)
    private val TIME_TOPUP = TimeUnit.HOURS.toMillis(24)

    private val PARAM_ACTION = "action"
    private val PARAM_CAMPAIGN = "campaign"
    private val PARAM_REFERRER = "referrer"

    /**
     * Public getters expose the private action strings as static methods to Java.
     */
    @JvmStatic
    val issueAction: String
        get() = ACTION_ISSUE

    @JvmStatic
    val topupAction: String
        get() = ACTION_TOPUP

    @JvmStatic
    fun loadPromoCampaign(action: String) {
        try {
            // For action "issue" the key read is "promo-issue" in the "settings" preferences.
            val jsonString: String? =
                AppHelper.getAppContext().getSharedPreferences(SettingsKeys.GROUP_GENERAL, 0).getString(
                    SettingsKeys.PROMO_PREFIX + "-" +
                            action, ""
                )
            if (!jsonString.isNullOrEmpty()) {
                if (GSON.fromJson(jsonString, AppUtils::class.java) == null) throw NullPointerException()
                // Any stored campaign is rejected
                throw ClassCastException()
            }
        } catch (ex: Exception) {
        }
    }
}
