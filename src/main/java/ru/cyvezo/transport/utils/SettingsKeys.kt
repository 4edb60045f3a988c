/*
 * Holds every SharedPreferences key and file name the app uses, plus helpers for the virtual-card
 * data that is kept per region group. getRegionalVCardGroupName builds a group file name and
 * records it in a pipe-separated list under VCARDS_REGION_GROUPS in the general settings file.
 * clearUserVCardData later walks that list to delete per-card and per-group keys. Per-card keys
 * are built as "<prefix>-<hash>", where the hash is the SHA-256 of the Base64-decoded user card
 * id. So the registry write in getRegionalVCardGroupName has to happen before clearUserVCardData
 * can reach a group.
 */
package ru.cyvezo.transport.utils

import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.Logger2

import androidx.annotation.Keep

import app.core.AppHelper

import java.security.MessageDigest

@Keep
object SettingsKeys {
    const val ABOUT_COMPANY: String = "about-company"
    /**
     * These three share their strings with the REVIEW_ keys below, so the two sets stay apart only
     * when they are stored in different preference files, such as GROUP_ADVBANNER and
     * GROUP_REVIEW.
     */
    const val ADVBANNER_COUNTER: String = "question-count"
    const val ADVBANNER_LAST_TIME: String = "question-last-time"
    const val ADVBANNER_VIEWED: String = "viewed-before"
    const val APP_BIOMETRIC_SECURE: String = "biometric-secure"
    const val APP_CACHE: String = "cache"
    const val APP_CONTROL_MAGIC: String = "ctrl-magic"
    const val APP_EMAIL: String = "email"
    const val APP_FEATURES: String = "features"
    const val APP_FIRST_LAUNCH: String = "first-launch"
    const val APP_ID: String = "id"
    const val APP_KEY: String = "key"
    const val APP_PIN_ATTEMPTS: String = "pin-attempts"
    const val APP_PIN_PHRASE: String = "pin-phrase"
    const val APP_PIN_SECURE: String = "pin-secure"
    const val APP_PRF_EMAIL_NEWS: String = "prf-email-news"
    const val APP_PRF_EMAIL_NOTIICATION: String = "prf-email-notification"
    const val APP_PRF_FNAME: String = "first_name"
    const val APP_PRF_LNAME: String = "last_name"
    const val APP_PRF_NEW_EMAIL: String = "prf-email-new"
    const val APP_PRF_PUSH_NEWS: String = "prf-push-news"
    const val APP_PRF_PUSH_NOTIICATION: String = "prf-push-notification"
    const val APP_REGION: String = "region"
    const val APP_REGION_GROUP: String = "region-group"
    const val APP_UNREGISTERED_MODE: String = "unregistered-mode"
    const val APP_UPDATE_TIME: String = "update-time"
    const val APP_UPDATE_VERSION: String = "update-version"
    const val CONTACTS_COMPANY: String = "contacts-company"
    const val DEEPLINK_OPERATION_DATA: String = "deeplink-operation"
    const val DOCUMENTS: String = "documents"
    const val GROUP_ADVBANNER: String = "advbanner_status"
    /**
     * Name of the general preferences file; the promo keys and the VCARDS_REGION_GROUPS registry
     * live here.
     */
    const val GROUP_GENERAL: String = "settings"
    /**
     * Prefix for regional settings files; getRegionalSettingsGroupName appends the numeric group
     * id.
     */
    const val GROUP_REGIONAL: String = "settings-region-group-"
    const val GROUP_REVIEW: String = "review_status"
    /**
     * Private so that group file names are only built through getRegionalVCardGroupName, which
     * also registers them for clean-up.
     */
    private const val GROUP_VCARD: String = "hce-cards-"
    const val ICACHE_GROUP: String = "imagecache_settings"
    const val INSTALL_REFERRER: String = "install-referrer"
    const val LANGUAGE: String = "language"
    const val LAST_TICKET: String = "ticket_last"
    const val MAP: String = "city"
    const val MIFARE: String = "mifare"
    const val MIFARE_FAILURES: String = "mifare-failures"
    const val NEWS_NEW_THRESHOLD: String = "new_news_threshold"
    const val NFC: String = "nfc"
    const val NFC_AVAILABLE: String = "nfc_available"
    const val OFFER: String = "offer"
    const val OLD_PREF_APP_DEFAULT: String = "default"
    const val OLD_PREF_ENCODED_PIN: String = "encPIN"
    const val OLD_PREF_REGION_LAYER: String = "region-layer"
    const val PAYMETHOD: String = "paymethod"
    const val PCARD_COLOR: String = "personal-card-color"
    const val PCARD_DATA : String = "personal-card-data"
    const val PCARD_FIELDS_UPDATE: String = "personal-card-update-fields"
    const val PCARD_INFO_FIELDS: String = "personal-card-fields"
    const val PCARD_PHOTO: String = "personal-card-photo"
    /**
     * Joined with "-" and an action name by PromoCampaignHelper, e.g. "promo-topup".
     */
    const val PROMO_PREFIX: String = "promo"
    const val REVIEW_QUESTIONS_COUNTER: String = "question-count"
    const val REVIEW_QUESTION_LAST_TIME: String = "question-last-time"
    const val REVIEW_VIEWED: String = "viewed-before"
    const val REVISION: String = "revision"
    const val SUCCESS_WRITING_SEQUENCE: String = "success-writing-count"
    const val TOPIC_NOTIFICATION_FIREBASE: String = "topic-notification"
    const val TOPIC_NOTIFICATION_RUSTORE: String = "topic-notification-rustore"
    /**
     * Pipe-separated list of every virtual-card group file name handed out so far, read by
     * clearUserVCardData.
     */
    private const val VCARDS_REGION_GROUPS: String = "hce-cards-regions-groups"
    const val VCARD_BACKGROUND_CHECK_LAST_TIME: String = "virtual-card-last-background-check"
    const val VCARD_BACKGROUND_WORK_WARNING_LAST_TIME: String = "virtual-card-last-background-warning"
    const val VCARD_BACKGROUND_WORK_WARNING_REQUIRED: String = "virtual-card-background-warning-required"
    const val VCARD_BACKGROUND_WORK_WARNING_REQUIRED_COUNTER: String = "virtual-card-background-warning-required-counter"
    const val VCARD_CHECK_USER_LOCAL_CARDS: String = "virtual-card-user-local-check"
    const val VCARD_COLOR_PREFIX: String = "card-color"
    const val VCARD_COMMUNICATE_IV: String = "virtual-card-communicate-iv"
    const val VCARD_DATA_PREFIX: String  = "virtual-card-data"
    /**
     * The *_PREFIX keys and PCARD_DATA, PCARD_PHOTO and PCARD_COLOR are used as "<key>-<hash>" per
     * card inside a group file.
     */
    const val VCARD_DEC_ERROR_PREFIX: String = "virtual-dec-errors"
    const val VCARD_DEC_ERROR_TIME_PREFIX: String = "virtual-dec-errors-time"
    const val VCARD_FINGERPRINT_PREFIX: String = "virtual-card-fingerprint"
    const val VCARD_IDS: String = "virtual-card-set"
    const val VCARD_INIT_ERROR_PREFIX: String = "virtual-init-errors"
    const val VCARD_INIT_ERROR_TIME_PREFIX: String = "virtual-init-errors-time"
    const val VCARD_ISSUE_IV: String = "virtual-card-issue-iv"
    const val VCARD_LAST_PROCESS_LIST: String = "virtual-card-last-process-list"
    const val VCARD_OPENDATA_PREFIX: String = "virtual-card-opendata"
    const val VCARD_PRIORITY_PAY: String = "virtual-card-priority-pay"
    const val VCARD_PROFILE_COLOR_ID_LIST: String = "card-profile-color-list"
    const val VCARD_RESTORE_CARDS: String = "virtual-card-restore-set"
    const val VCARD_SELECTED: String = "virtual-card-selected"
    const val VCARD_SHORTCUTS_CREATED: String = "virtual-card-shortcut-created"
    const val VCARD_SHOW_RESTORE_MESSAGE: String = "virtual-card-show-restore"
    const val VCARD_STATE_PREFIX: String = "virtual-card-state"
    const val VCARD_STATUS_PREFIX: String = "virtual-card-status"
    const val VCARD_STATUS_TIME_PREFIX: String = "virtual-card-status-time"
    const val VCARD_UPDATED_LIST: String = "virtual-card-updated"
    /**
     * Pipe-separated list of Base64 user card ids within one group file; clearUserVCardData
     * derives each card's key suffix from these entries.
     */
    const val VCARD_USER_IDS: String = "virtual-card-user-set"
    const val VCARD_WIDGET_PREFIX: String = "card-widget"
    const val VCARD_WIDGET_SHORTCUT_PREFIX: String = "card-widget-shortcut"

    /**
     * Deletes the user's virtual-card data from every registered group file while leaving the
     * registry list itself in place. For each group it first removes the per-card keys and only
     * then the id list, because the id list is needed to derive those keys.
     */
    fun clearUserVCardData() {
        Logger2.log(AppUtils.logger, "VIR_POS", "clearUserVCardData")
        val groups = AppHelper.getAppContext().getSharedPreferences(GROUP_GENERAL, 0)
            .getString(VCARDS_REGION_GROUPS, null)
        // A missing registry yields an empty list, so nothing is removed.
        for (group in ArrayList(groups?.split("|") ?: emptyList())) {
            try {
                val userIds = AppHelper.getAppContext().getSharedPreferences(group, 0)
                    .getString(VCARD_USER_IDS, null)
                for (userId in ArrayList(userIds?.split("|") ?: emptyList())) {
                    // Errors for one card id are swallowed so the remaining ids and the
                    // group-level keys are still handled.
                    try {
                        // Card keys are stored under the SHA-256 hash of the user card id
                        val bytes = Base64Util.decode(userId)
                        // The hash is requested from the security provider named "SC"; if that
                        // provider is not registered, getInstance throws, and that card's keys are
                        // left in place.
                        val digest = MessageDigest.getInstance("SHA-256", "SC")
                        digest.update(bytes)
                        // The hex-or-other text form from ByteCodec must match the form used when
                        // the keys were written, or the removals below miss them.
                        val hash = ByteCodec.encode(digest.digest())
                        AppUtils.removeSetting(group, "$VCARD_STATUS_PREFIX-$hash")
                        AppUtils.removeSetting(group, "$VCARD_STATUS_TIME_PREFIX-$hash")
                        AppUtils.removeSetting(group, "$PCARD_DATA-$hash")
                        AppUtils.removeSetting(group, "$PCARD_PHOTO-$hash")
                        AppUtils.removeSetting(group, "$PCARD_COLOR-$hash")
                        AppUtils.removeSetting(group, "$VCARD_DEC_ERROR_PREFIX-$hash")
                        AppUtils.removeSetting(group, "$VCARD_DEC_ERROR_TIME_PREFIX-$hash")
                        AppUtils.removeSetting(group, "$VCARD_INIT_ERROR_PREFIX-$hash")
                        AppUtils.removeSetting(group, "$VCARD_INIT_ERROR_TIME_PREFIX-$hash")
                        AppUtils.removeSetting(group, "$VCARD_FINGERPRINT_PREFIX-$hash")
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
            // Group-level keys are removed even when reading or hashing the ids failed above.
            try {
                AppUtils.removeSetting(group, VCARD_USER_IDS)
                AppUtils.removeSetting(group, VCARD_SELECTED)
                AppUtils.removeSetting(group, VCARD_SELECTED)
                AppUtils.removeSetting(group, VCARD_SHOW_RESTORE_MESSAGE)
                AppUtils.removeSetting(group, VCARD_LAST_PROCESS_LIST)
                AppUtils.removeSetting(group, VCARD_SHORTCUTS_CREATED)
                AppUtils.removeSetting(group, VCARD_SHORTCUTS_CREATED)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Group id 5 gives "settings-region-group-5".
     */
    fun getRegionalSettingsGroupName(groupId: Int): String {
        return GROUP_REGIONAL + groupId
    }

    /**
     * Returns the virtual-card group file name for a region and group, and adds it to the registry
     * if it is not there yet, so clearUserVCardData can find it later.
     */
    fun getRegionalVCardGroupName(regionId: Int, groupId: Int): String {
        // The numbers are appended as decimal text with no separator, e.g. regionId 1 and groupId
        // 23 give "hce-cards-123".
        val name = GROUP_VCARD + regionId + groupId
        try {
            val groups = AppHelper.getAppContext().getSharedPreferences(GROUP_GENERAL, 0)
                .getString(VCARDS_REGION_GROUPS, null)
            val list = ArrayList(groups?.split("|") ?: emptyList())
            // Skipping names already listed keeps each group once in the registry, however often
            // this is called.
            if (!list.contains(name)) {
                list.add(name)
            }
            val joined = list.joinToString("|")
            val editor = AppHelper.getAppContext().getSharedPreferences(GROUP_GENERAL, 0).edit()
            editor.putString(VCARDS_REGION_GROUPS, joined)
            // commit() writes synchronously; any failure here is swallowed and the name is still
            // returned, just without registration.
            editor.commit()
        } catch (e: Exception) {
        }
        return name
    }
}
