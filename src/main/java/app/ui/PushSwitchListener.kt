/*
 * Handles two notification switches. Mode 0 keeps topic subscriptions with FirebaseMessaging or
 * PushClient in step with the switch and then stores "prf-push-news". Any other mode only stores
 * "prf-push-notification" and resets two AppUtils caches. AppHelper.isPlayServicesMissing chooses
 * the provider: Firebase when Play Services are present, PushClient otherwise. Topic names and
 * flags live in the regional SharedPreferences group. In mode 0, any exception before the
 * preference write ends in the outer catch, so the switch position is then neither stored nor
 * copied to AppState.pushNews.
 */
package app.ui

import android.content.Context
import android.widget.CompoundButton
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.core.AppHelper
import lambdas.ExceptionInvoker
import app.push.PushClientState
import app.pushclient.PushClient
import app.tasks.TaskCompleter
import com.google.firebase.messaging.FirebaseMessaging
import ru.cyvezo.transport.utils.SettingsKeys
import ru.rustore.sdk.core.tasks.Task

class PushSwitchListener(val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when (mode) {
            // Every step in this mode sits inside one try, so nothing thrown here reaches the
            // caller.
            0 -> {
                try {
                    // A topic is stored for whichever push provider is in use
                    val hasTopic =
                        (!AppHelper.isPlayServicesMissing() &&
                            !AppHelper.getAppContext()
                                .getSharedPreferences(
                                    SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId),
                                    Context.MODE_PRIVATE,
                                )
                                .getString("topic-notification", "")
                                .isNullOrEmpty()) ||
                            (AppHelper.isPlayServicesMissing() &&
                                !AppHelper.getAppContext()
                                    .getSharedPreferences(
                                        SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId),
                                        Context.MODE_PRIVATE,
                                    )
                                    .getString("topic-notification-rustore", "")
                                    .isNullOrEmpty())
                    // hasTopic is false when only the other provider's key is set, for example
                    // Play Services present with only "topic-notification-rustore" stored. In that
                    // case no subscription changes, but the flag below is still saved.
                    if (!isChecked) {
                        if (hasTopic) {
                            // Turning off without Play Services leaves the PushClient topic first,
                            // then also tries to leave the Firebase topic, ignoring any failure of
                            // that second step.
                            if (AppHelper.isPlayServicesMissing()) {
                                // The group name here comes from SecureSettings.getRegionGroup(),
                                // while the other lookups in this method use
                                // AppState.regionGroupId.
                                val group =
                                    SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                                val topic =
                                    AppHelper.getAppContext()
                                        .getSharedPreferences(group, Context.MODE_PRIVATE)
                                        .getString("topic-notification-rustore", "")!!
                                // An uninitialised client state throws here. The outer catch
                                // swallows it, and the Firebase step and the preference write are
                                // both skipped.
                                if (!PushClientState.isInitialized) {
                                    throw IllegalStateException(
                                        "RuStorePushClient.init() must be called before accessing its methods.",
                                    )
                                }
                                if (PushClient.instance != null) {
                                    val client =
                                        PushClient.instance
                                            ?: throw IllegalStateException(
                                                "Client SDK is not initialized, did you call init method in your Application class?",
                                            )
                                    client.unsubscribeFromTopic(topic)
                                } else {
                                    // With no PushClient instance, the error goes to
                                    // ExceptionInvoker with a fresh TaskCompleter instead of being
                                    // thrown at this point.
                                    val error = IllegalStateException(
                                        "Client SDK is not initialized, did you call init method in your Application class?",
                                    )
                                    val failure = ExceptionInvoker(error, 7)
                                    val completion = TaskCompleter(Task<Unit>())
                                    failure.invoke(completion)
                                }
                                // The Firebase unsubscribe is guarded, so its failure still lets
                                // the flag be saved.
                                try {
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(
                                        AppHelper.getAppContext()
                                            .getSharedPreferences(
                                                SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId),
                                                Context.MODE_PRIVATE,
                                            )
                                            .getString("topic-notification", "")!!,
                                    )
                                } catch (exc: Exception) {
                                    // ignore
                                }
                            } else {
                                // With Play Services, the Firebase unsubscribe runs unguarded, so
                                // its failure skips the save.
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(
                                    AppHelper.getAppContext()
                                        .getSharedPreferences(
                                            SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId),
                                            Context.MODE_PRIVATE,
                                        )
                                        .getString("topic-notification", "")!!,
                                )
                                // The PushClient unsubscribe that follows is guarded as a whole,
                                // including the initialisation check and the missing-instance
                                // path, so none of its failures stop the save.
                                try {
                                    val settingsGroupName =
                                        SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                                    val region =
                                        AppHelper.getAppContext()
                                            .getSharedPreferences(
                                                settingsGroupName,
                                                Context.MODE_PRIVATE,
                                            )
                                            .getString("topic-notification-rustore", "")!!
                                    if (!PushClientState.isInitialized) {
                                        throw IllegalStateException(
                                            "RuStorePushClient.init() must be called before accessing its methods.",
                                        )
                                    }
                                    if (PushClient.instance != null) {
                                        val client =
                                            PushClient.instance
                                                ?: throw IllegalStateException(
                                                    "Client SDK is not initialized, did you call init method in your Application class?",
                                                )
                                        client.unsubscribeFromTopic(region)
                                    } else {
                                        val error = IllegalStateException(
                                            "Client SDK is not initialized, did you call init method in your Application class?",
                                        )
                                        val failure = ExceptionInvoker(error, 7)
                                        val completion = TaskCompleter(Task<Unit>())
                                        failure.invoke(completion)
                                    }
                                } catch (exc: Exception) {
                                    // ignore
                                }
                            }
                        }
                    } else if (hasTopic) {
                        // Turning on subscribes only with the provider in use, to the topic stored
                        // under AppState.regionGroupId; the other provider is left untouched.
                        if (AppHelper.isPlayServicesMissing()) {
                            val group =
                                SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId)
                            val topic =
                                AppHelper.getAppContext()
                                    .getSharedPreferences(group, Context.MODE_PRIVATE)
                                    .getString("topic-notification-rustore", "")!!
                            // As with turning off, an uninitialised client state throws here, and
                            // the outer catch then skips storing the new switch state.
                            if (!PushClientState.isInitialized) {
                                throw IllegalStateException(
                                    "RuStorePushClient.init() must be called before accessing its methods.",
                                )
                            }
                            if (PushClient.instance != null) {
                                val client =
                                    PushClient.instance
                                        ?: throw IllegalStateException(
                                            "Client SDK is not initialized, did you call init method in your Application class?",
                                        )
                                client.subscribeToTopic(topic)
                            } else {
                                val error = IllegalStateException(
                                    "Client SDK is not initialized, did you call init method in your Application class?",
                                )
                                val failure = ExceptionInvoker(error, 7)
                                val completion = TaskCompleter(Task<Unit>())
                                failure.invoke(completion)
                            }
                        } else {
                            // The Firebase subscribe has no guard of its own, so a failure lands
                            // in the outer catch and the switch state is not stored.
                            FirebaseMessaging.getInstance().subscribeToTopic(
                                AppHelper.getAppContext()
                                    .getSharedPreferences(
                                        SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId),
                                        Context.MODE_PRIVATE,
                                    )
                                    .getString("topic-notification", "")!!,
                            )!!
                        }
                    }
                    // Reached only if every unguarded step above succeeded. commit writes
                    // synchronously before AppState.pushNews is updated to the same value.
                    val group = SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId)
                    val prefs =
                        AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("prf-push-news", isChecked)
                    editor.commit()
                    AppState.pushNews = isChecked
                } catch (exc: Exception) {
                    // ignore
                }
            }

            else -> {
                // There is no try in this mode, so an exception from the preference calls
                // propagates to whoever dispatched the check change.
                val group = SettingsKeys.getRegionalSettingsGroupName(AppState.regionGroupId)
                val prefs =
                    AppHelper.getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putBoolean("prf-push-notification", isChecked)
                editor.commit()
                // Both caches are reset only after the commit, so a value rebuilt later from
                // preferences already sees the new flag.
                AppUtils.cachedState = null
                AppUtils.cachedRegion = null
            }
        }
    }
}
