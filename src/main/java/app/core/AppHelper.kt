/*
 * Gathers app-wide helpers around the global App state. They decide whether and how to open the
 * fast-pay or card screens, track the current activity, push a card state into the view models
 * with delayed follow-ups, and refresh the card widgets. The companion holds the static entry
 * points, and the instance methods forward to them. Instance methods also guard the shared vid
 * sets and the virtual card map under the instance monitor. An instance also acts as a client
 * factory, a JSON deserializer chosen by kind, and a push host provider. Most methods swallow
 * exceptions and fall back to false, null or doing nothing.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.emoji2.text.c_2
import androidx.lifecycle.Lifecycle

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.client.Client
import app.client.ClientFactory
import app.client.ClientParams
import app.compat.ActivityLauncher
import app.db.ClientImpl
import app.push.DeliveredPushToken
import app.push.PushToken
import app.pushconfig.FlagResult
import app.pushconfig.MasterHostConfig
import app.pushconfig.MasterHostDefaultKey
import app.pushconfig.NotificationIdConfig
import app.ui.AppStateRunnable

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.vk.push.common.HostInfoProvider
import com.vk.push.core.filedatastore.JsonDeserializer

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.json.JSONObject

import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.ScanActivity
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.VirtualCard
import ru.cyvezo.transport.widget.CardShortcutWidget
import ru.cyvezo.transport.widget.CardWidget

/**
 * [kind] selects which stored JSON record [fromJson] reads.
 */
class AppHelper(val kind: Int) : ClientFactory, JsonDeserializer<Any>, HostInfoProvider {

    /**
     * The c_2 argument is not used: this form always gives kind 1, which fromJson maps to
     * NotificationIdConfig.
     */
    constructor(config: c_2) : this(1)

    companion object {
        // Returns true at once when priority pay is set and card mode is allowed, or when
        // App.startTimeMillis is negative. Otherwise it returns false when more than 15000 ms lie
        // between the start time and now without priority pay. For example, a start 20000 ms ago
        // gives false. Inside the window, card mode launches FastPayActivity in a new task and
        // returns true; without card mode it returns false.
        @JvmStatic
        fun openFastPayIfAllowed(allowCardMode: Boolean): Boolean {
            if (SecureSettings.isVirtualCardPriorityPay() && allowCardMode) return true
            val startTime = App.startTimeMillis
            if (startTime < 0) return true
            if (abs(startTime - System.currentTimeMillis()) > TimeUnit.SECONDS.toMillis(15) && !SecureSettings.isVirtualCardPriorityPay()) {
                return false
            }
            if (allowCardMode) {
                val intent = Intent(getAppContext(), FastPayActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityLauncher.startActivity(getAppContext(), intent, null)
                return true
            }
            return false
        }

        // Checks the splash only while App.appVisible is false, which setCurrentActivity sets for
        // a FastPayActivity alone. A null current activity or one of another type fails the cast,
        // and the catch turns that into false.
        @JvmStatic
        fun isMainScreenActive(): Boolean {
            try {
                if (!App.appVisible) {
                    val curActivity = App.currentActivity as NewMainActivity
                    return curActivity.isSplashVisible()
                }
            } catch (ignored: Exception) {}
            return false
        }

        // Any result other than SUCCESS counts as missing, and so does an exception from the
        // availability check.
        @JvmStatic
        fun isPlayServicesMissing(): Boolean {
            var playVer = false
            try {
                val play =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getAppContext())
                if (play == ConnectionResult.SUCCESS) playVer = true
            } catch (e: Exception) { }
            return !playVer
        }

        @JvmStatic
        val magicKey: String get() {
            return App.mMagic
        }

        // Every context accessor below resolves to the application context of App.mInstance. The
        // JvmName annotations stop the property getters from clashing on the JVM with the
        // functions of the same name.
        @JvmStatic
        fun getAppContext(): Context = App.mInstance.applicationContext

        // Other names of the application context.
        @JvmStatic
        val appContext: Context @JvmName("appContextValue") get() = getAppContext()
        @JvmStatic
        val context: Context @JvmName("contextValue") get() = getAppContext()
        @JvmStatic
        fun appContext(): Context = getAppContext()
        @JvmStatic
        fun context(): Context = getAppContext()
        @JvmStatic
        fun getContext(): Context = getAppContext()

        // Renamed to magicKeyOf because the magicKey property getter already takes the JVM name
        // getMagicKey.
        @JvmStatic
        @JvmName("magicKeyOf")
        fun getMagicKey(): String = magicKey

        /** The RuStore build: Google Play services are missing, so RuStore push is used. */
        @JvmStatic
        fun isRuStore(): Boolean = isPlayServicesMissing()

        // Sends the same status-update broadcast to CardWidget and then to CardShortcutWidget.
        // Each send has its own try, so a failure on the first does not skip the second. Both take
        // the action from a fresh CardWidget instance.
        @JvmStatic
        fun updateCardWidgets() {
            val logger = AppUtils.logger
            try {
                val intent = Intent(getAppContext(), CardWidget::class.java)
                intent.action = CardWidget().cardStatusUpdateAction
                intent.putExtra("status_update", true)
                getAppContext().sendBroadcast(intent)
                Logger2.log(logger, "widgetupd", "sendCardWidgetUpdate")
            } catch (ignored: Exception) {}
            try {
                val intent = Intent(getAppContext(), CardShortcutWidget::class.java)
                intent.action = CardWidget().cardStatusUpdateAction
                intent.putExtra("status_update", true)
                getAppContext().sendBroadcast(intent)
                Logger2.log(logger, "widgetupd", "sendCardWidgetUpdate")
            } catch (ignored: Exception) {}
        }

        // A null activity clears the current activity and marks the app not visible. Only a
        // FastPayActivity sets App.appVisible, and that flag later decides whether casts target
        // FastPayActivity or NewMainActivity.
        @JvmStatic
        fun setCurrentActivity(activity: BaseActivity?) {
            App.currentActivity = activity
            App.appVisible = activity is FastPayActivity
        }

        // Resets App.debugMode, then takes one of two paths. For state -2 while initialized, it
        // clears initialized and, unless activityCount is 3, sets debugMode and posts
        // AppStateRunnable(2). For any other case, it stores the state in activityCount, clears
        // initialized when the state is zero or below, and passes the state to loadProfiles of the
        // current screen. Both paths then post AppStateRunnable(3) on the main looper after the
        // same delay.
        @JvmStatic
        fun setCardStateDelayed(state: Int, delayMillis: Long) {
            try {
                App.debugMode = false
                Logger2.log(
                    AppUtils.logger, "CHANGE_CARD_STATE", state.toString() + " | " + App.initialized
                )
                if (App.initialized && state == -2) {
                    App.initialized = false
                    if (App.activityCount != 3) {
                        App.debugMode = true
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(AppStateRunnable(2), delayMillis)
                    }
                } else {
                    App.activityCount = state
                    if (state <= 0) App.initialized = false
                    if (App.appVisible) {
                        // The cast sits outside the inner try. A null current activity or one of
                        // another type therefore ends the method in the outer catch, and
                        // AppStateRunnable(3) is not posted.
                        val fastPay = App.currentActivity as FastPayActivity
                        try {
                            fastPay.virtualCardViewModel.loadProfiles(state)
                        }catch (ex: Exception){}
                    } else {
                        val mainActivity = App.currentActivity as NewMainActivity
                        try{
                            mainActivity.virtualCardViewModel.loadProfiles(state)
                        }catch (ex: Exception){}
                    }
                }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(AppStateRunnable(3), delayMillis)
            } catch (ex: Exception){}
        }

        // Uses a fixed 5000 ms delay for the follow-up runnables.
        @JvmStatic
        fun setCardState(state: Int) {
            setCardStateDelayed(state, 5000)
        }

        // True when the current activity is a NewMainActivity, ScanActivity or FastPayActivity
        // whose lifecycle is neither DESTROYED nor CREATED. That leaves INITIALIZED, STARTED or
        // RESUMED.
        @JvmStatic
        fun isCardActivityOpen(): Boolean {
            val curActivity = App.currentActivity
            var curOpenActivity = false
            if (curActivity is NewMainActivity) {
                val lifecycle = (App.currentActivity as NewMainActivity).lifecycle
                if (lifecycle.currentState != Lifecycle.State.DESTROYED &&
                    lifecycle.currentState != Lifecycle.State.CREATED) {
                    curOpenActivity = true
                }
            }
            val curActivity2 = App.currentActivity
            if (curActivity2 is ScanActivity) {
                val lifecycle = (App.currentActivity as ScanActivity).lifecycle
                if (lifecycle.currentState != Lifecycle.State.DESTROYED &&
                    lifecycle.currentState != Lifecycle.State.CREATED) {
                    curOpenActivity = true
                }
            }
            val curActivity3 = App.currentActivity
            if (curActivity3 is FastPayActivity) {
                val lifecycle = (App.currentActivity as FastPayActivity).lifecycle
                if (lifecycle.currentState != Lifecycle.State.DESTROYED &&
                    lifecycle.currentState != Lifecycle.State.CREATED) {
                    curOpenActivity = true
                }
            }
            return curOpenActivity
        }


        // First loads regional settings when there is no account. It returns false unless the card
        // mode 2 flag is set and the region id refresh succeeds. With a card activity open,
        // openFastPayIfAllowed must pass before that screen is updated. With none open, priority
        // pay plus card mode starts FastPayActivity. Any exception gives false.
        @JvmStatic
        fun showCardScreen(isCardMode: Boolean): Boolean {
            try {
                if (!SecureSettings.hasAccount())
                    SecureSettings.loadRegionalSettings()

                if (!FeatureFlags.canUseCardMode2()) return false
                if (!SecureSettings.refreshRegionId()) {
                    return false
                }

                if (isCardActivityOpen()) {
                    if (App.appVisible) {
                        // This call is made for its result, but with isCardMode true, inside the
                        // 15 s window and without priority pay, it also launches FastPayActivity.
                        if (openFastPayIfAllowed(isCardMode)) {
                            val fastPay = App.currentActivity as FastPayActivity
                            if (fastPay.loadingFragment == null || !fastPay.loadingFragment!!.isVisible) {
                                fastPay.showMainFlow(false)
                            }
                        } else return false
                    } else {
                        if (openFastPayIfAllowed(isCardMode)) {
                            val mainActivity = App.currentActivity as NewMainActivity
                            if (!mainActivity.isSplashVisible()) {
                                if (mainActivity.transportCardFragment != null &&
                                        mainActivity.transportCardFragment!!.walletFragment != null &&
                                        mainActivity.transportCardFragment!!.walletFragment!!.isVisible) {
                                } else {
                                    // Switches to transport tab 15 only when the splash is hidden
                                    // and the wallet fragment is absent or not visible.
                                    NewMainActivity.selectTransportTab(15, null, null, mainActivity, false)
                                }
                            }
                        }
                        else return false
                    }
                    return true
                } else if (SecureSettings.isVirtualCardPriorityPay() &&
                    isCardMode
                ) {
                    // This branch is reached only after isCardActivityOpen returned false, so the
                    // launch is skipped just when a card activity opened in between.
                    if (!isCardActivityOpen()) {
                        val intent = Intent(getAppContext(), FastPayActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ActivityLauncher.startActivity(getAppContext(), intent, null)
                    }
                    return true
                }
            }catch (ex: Exception){}
            return false
        }
    }

    /**
     * Reads "virtual-card-selected" into App.packageLabel, or an empty string when absent. The key
     * comes from the regional virtual-card group, derived from the region group and
     * AppState.regionalVCardKey. Mode 0 is MODE_PRIVATE.
     */
    @Synchronized
    fun loadSelectedCardId() {
        val groupName = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.regionalVCardKey)
        App.packageLabel =
            getAppContext().getSharedPreferences(
                groupName,
            0
            ).getString("virtual-card-selected", "")
    }

    // Instance forms of the companion calls, for callers that go through App.lockHolder.
    @JvmName("appContextOfHolder")
    fun getAppContext(): Context = Companion.getAppContext()
    val appContext: Context @JvmName("holderAppContext") get() = Companion.getAppContext()
    @JvmName("setCardStateOfHolder")
    fun setCardState(state: Int) = Companion.setCardState(state)
    @JvmName("setCardStateDelayedOfHolder")
    fun setCardStateDelayed(state: Int, delayMillis: Long) = Companion.setCardStateDelayed(state, delayMillis)
    @JvmName("updateCardWidgetsOfHolder")
    fun updateCardWidgets() = Companion.updateCardWidgets()

    /** The amount hint shown under the top-up amount. */
    @Suppress("PropertyName")
    val CARD_AMOUNT_DESCRIPTION: Int get() = ru.cyvezo.transport.R.string.amount_description

    /** A string preference of the application context; mode is the SharedPreferences mode. */
    fun readString(group: String, mode: Int, key: String, defValue: String?): String? =
        getAppContext().getSharedPreferences(group, mode).getString(key, defValue)
    /**
     * Returns exactly what readString returns for the same arguments.
     */
    fun getStringSetAccount(group: String, mode: Int, key: String, defValue: String?): String? =
        readString(group, mode, key, defValue)

    /** Preferences of the application context (App.lockHolder is used like a Context). */
    fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        getAppContext().getSharedPreferences(name, mode)

    /**
     * Pending vids live in App.pendingRequests and flagged vids in App.pendingCallbacks. These
     * methods lock on this AppHelper instance, so they exclude each other only for callers sharing
     * one instance.
     */
    @Synchronized
    fun addPendingVid(vid: String) {
        App.pendingRequests.add(vid)
    }

    @Synchronized
    fun removeFlaggedVid(vid: String) {
        try {
            App.pendingCallbacks.remove(vid)
        } catch (ignored: Exception){}
    }

    @Synchronized
    fun isVidPending(vid: String): Boolean {
        return App.pendingRequests.contains(vid)
    }

    /**
     * The check and the add run under one lock, so callers through this instance add a vid to the
     * flagged set at most once.
     */
    @Synchronized
    fun addFlaggedVid(vid: String) {
        if (!isVidFlagged(vid)) {
            App.pendingCallbacks.add(vid)
        }
    }

    @Synchronized
    fun isVidFlagged(vid: String): Boolean {
        return App.pendingCallbacks.contains(vid)
    }

    @Synchronized
    fun removeVirtualCard(vid: String) {
        try {
            App.virtualCards.remove(vid)
        } catch (ignored: Exception){}
    }

    /**
     * A null card is stored as a value, so getVirtualCard returns null both for it and for an
     * absent vid.
     */
    @Synchronized
    fun putVirtualCard(vid: String, card: VirtualCard?) {
        try {
            App.virtualCards[vid] = card
        } catch (ignored: Exception){}
    }

    @Synchronized
    fun getVirtualCard(vid: String): VirtualCard? {
        try {
            return App.virtualCards[vid]
        } catch (ignored: Exception){}
        return null
    }

    /**
     * Builds a ClientImpl straight from the params fields, in the order context, name, callback,
     * no-backup flag, data-loss-on-recovery flag.
     */
    override fun create(params: ClientParams): Client {
        return ClientImpl(
            params.context,
            params.name,
            params.callback,
            params.useNoBackupDirectory,
            params.allowDataLossOnRecovery
        )
    }

    /**
     * kind picks the record: 4 push token, 5 delivered token, 12 master host config, 13 default
     * key, 14 test-mode flag. Any other kind, including 1 from the c_2 constructor, gives the
     * notification id. getString throws JSONException on a missing key, while optBoolean and
     * optInt fall back to false and 0.
     */
    override fun fromJson(json: JSONObject): Any {
        return when (kind) {
            4 -> PushToken(json.getString("push_token"))
            5 -> DeliveredPushToken(
                json.getString("last_delivered_push_token"),
                json.optBoolean("push_token_delivered")
            )
            12 -> MasterHostConfig(
                json.getString("master_host_package_name_key"),
                json.getString("master_host_public_key")
            )
            13 -> MasterHostDefaultKey(json.getString("master_host_default_key"))
            14 -> FlagResult(json.optBoolean("test_mode_enabled"))
            else -> NotificationIdConfig(json.optInt("notification_id_key"))
        }
    }

    /**
     * Host and scheme are constants reported to the push library as the topics endpoint.
     */
    override val host: String get() {
        return "vkpns-topics.rustore.ru"
    }

    override val scheme: String get() {
        return "https"
    }
}
