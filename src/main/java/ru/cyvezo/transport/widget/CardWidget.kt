/*
 * Refreshes home-screen widgets that each show one virtual card's state in one sector, following
 * the same broadcast and per-widget flow as the shortcut widget. A widget's setting is stored as
 * "cardNumber|sectorId" under "card-widget-<id>" in the current region's preferences group. For
 * each id, onUpdate fetches the sector state description and finds the card among the user's
 * cards. It then works out the display name, color and sector label before calling showCardWidget,
 * while malformed settings and removed cards lead to showEmptyWidget. Unlike the shortcut widget,
 * it fixes the font scale at 1 and calls the base onUpdate after the loop.
 */
package ru.cyvezo.transport.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker
import java.util.Locale

@AndroidEntryPoint(AppWidgetProvider::class)
class CardWidget : Hilt_CardWidget() {

    @Inject
    lateinit var cardWorker: VirtualCipurseCardWorker
    /**
     * This is the same action string that CardShortcutWidget checks, so a broadcast with this
     * action that reaches both providers refreshes both.
     */
    val cardStatusUpdateAction = "CARD_STATUS_UPDATE"

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        try {
            if (intent?.action.equals(cardStatusUpdateAction, ignoreCase = false)) {
                val thisWidget = ComponentName(context!!.packageName, CardWidget::class.java.name)
                val appWidgetManager = AppWidgetManager.getInstance(context!!)
                val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
                onUpdate(context, appWidgetManager, allWidgetIds)
            }
        } catch (_: Exception) {

        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Enter relevant functionality for when onDelete() is called!
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        try {
            android.util.Log.d("widget_onReceive", "onReceive")
        } catch (e: Exception) {
            // If logging fails, only the base onUpdate runs and no widget is redrawn.
            super.onUpdate(context, appWidgetManager, appWidgetIds)
            return
        }


        try {
            AppUtils.prepareContext(context)
            val config = Configuration()
            val lang = AppUtils.getLanguage()
            val locale = Locale(lang)
            Locale.setDefault(locale)
            config.locale = locale
            // Fixing the font scale at 1 keeps widget text at its default size, whatever the
            // system font-size setting is.
            config.fontScale = 1f
            context.getResources().updateConfiguration(
                config,
                context.getResources().getDisplayMetrics()
            )
        } catch (e: Exception) {

        }

        for (index in appWidgetIds.indices) {
            try {

                val appWidgetId = appWidgetIds[index]


                val id = SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.regionKey
                )
                val key = "card-widget-" + appWidgetId
                // A stored "1234567890|2" splits into the card number and sector id, and extra
                // fields are ignored; a missing key gives "", which splits into a single empty
                // element and so fails the size check.
                val data = App.appContext.getSharedPreferences(id, 0).getString(key, "")
                    ?.split("|") ?: emptyList()
                android.util.Log.d("widget_onReceive", "ID: $appWidgetId | CONFIG = $data")
                if (data.isEmpty() || data.size < 2) {
                    showEmptyWidget(context, appWidgetManager, appWidgetId)
                    continue
                }

                val cardNum = data[0]
                // A non-numeric sector id throws here; the outer catch logs it and leaves the
                // widget as it was.
                val sectorId = data[1].toInt()

                // This may be null; both later uses dereference it with !!, so a null description
                // throws into the outer catch and the widget is not redrawn.
                val description = cardWorker.getCardStateDescription(cardNum, sectorId)

                val listcards = cardWorker.getUserCardsList()

                val card = listcards.firstOrNull { v -> cardWorker.getCardNumber(v) == cardNum }
                if (card == null) {
                    val id = SettingsKeys.getRegionalVCardGroupName(
                        AppState.getRegionGroup(),
                        AppState.regionKey
                    )
                    val key = "card-widget-" + appWidgetId
                    val editor = App.appContext.getSharedPreferences(id, 0).edit()
                    editor.remove(key)
                    editor.commit()

                    showEmptyWidget(context, appWidgetManager, appWidgetId)
                    continue
                }

                val vid = card
                AppUtils.log("widget_onReceive", "widgetId = $appWidgetId")
                AppUtils.log("widget_onReceive", "vid = $vid")

                var cardProfile: CardProfile? = null
                // Blocks until the card profile is loaded
                runBlocking {
                    cardProfile = cardWorker.getCardProfile(vid)
                }
                val cardVC_info = cardWorker.getCardVisualInfo(vid)
                // Name precedence is the visual-info name, then the profile name, then the default
                // string resource.
                var profilename = cardVC_info.name
                if (profilename.isEmpty()) {
                    profilename =
                        if (!cardProfile?.name.isNullOrEmpty())
                            cardProfile!!.name!!
                        else
                            context.getString(R.string.card_name_default)
                }

                var colorhex = ""
                try {
                    val cardpr = cardWorker.getCardColor(vid)
                    if (cardpr != null) {
                        colorhex = "#" + cardpr.default
                    } else {
                        val color = cardVC_info.color
                        val colors = AppState.getIntArrayByName("virtual_card_colors")
                        if (color <= 0 || color >= colors.count())
                            colorhex = "#" + AppUtils.toHexColor(colors[0]);
                        else
                            colorhex = "#" + AppUtils.toHexColor(colors[color]);
                    }
                } catch (e: Exception) {
                    val color = cardVC_info.color
                    val colors = AppState.getIntArrayByName("virtual_card_colors")
                    if (color <= 0 || color >= colors.count())
                        colorhex = "#" + AppUtils.toHexColor(colors[0]);
                    else
                        colorhex = "#" + AppUtils.toHexColor(colors[color]);
                }

                // The sector name is shown only when the card has states in more than one sector
                var sectorName: String? = ""
                // With exactly one configured sector the label stays "". Otherwise the configured
                // sectors that have a state description for this card are counted, and only a
                // count above one takes the configured name. For example, sectors 1, 2 and 3 with
                // states in 1 and 3 give a count of 2.
                if (FeatureFlags.getCardSector().count() != 1) {
                    if (FeatureFlags.getCardSector()
                            .map { it.sector }
                            .mapNotNull { cardWorker.getCardStateDescription(
                                cardNum,
                                it
                            ) }.count() > 1
                    ) {
                        // If sectorId matches no configured sector, this yields null, which leads
                        // to the fallback below.
                        sectorName = FeatureFlags.getCardSector().firstOrNull {
                            it.sector == sectorId
                        }?.name
                    }
                }
                // Only null, not "", falls back to the description's own sector name.
                if (sectorName == null) {
                    sectorName = description!!.sectorName
                }

                showCardWidget(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    vid,
                    cardNum,
                    profilename,
                    colorhex,
                    sectorName,
                    description!!.stateDescription
                )
            } catch (e: Exception) {
                // The failure is logged per widget id and the loop continues, unless logging
                // itself throws, which stops the remaining ids.
                try {
                    android.util.Log.d(
                        "widget_onReceive",
                        appWidgetIds[index].toString() + " error: " + e.message
                    )
                } catch (e: Exception) {
                    break
                }
            }
        }
        // This runs after every widget has been processed, including those that failed.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
