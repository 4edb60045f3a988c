/*
 * Refreshes home-screen widgets that each show a shortcut to one virtual card. Besides the
 * standard widget broadcasts handled by the base class, a CARD_STATUS_UPDATE broadcast makes
 * onReceive rerun onUpdate for every instance of this provider. For each widget id, onUpdate reads
 * the saved card number from the current region's shared preferences, finds that card through the
 * injected cardWorker, works out its color and calls showShortcutWidget. A missing setting or a
 * card that is no longer in the user's list leads to showEmptyShortcutWidget instead.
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
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker
import java.util.Locale

@AndroidEntryPoint(AppWidgetProvider::class)
class CardShortcutWidget : Hilt_CardShortcutWidget() {

    @Inject
    lateinit var cardWorker: VirtualCipurseCardWorker
    private val cardStatusUpdateAction = "CARD_STATUS_UPDATE"

    override fun onReceive(context: Context?, intent: Intent?) {
        // This must run first: the Hilt base fills cardWorker here, and AppWidgetProvider's
        // onReceive dispatches the standard update broadcast to onUpdate.
        super.onReceive(context, intent)
        try {
            // String?.equals gives false for a null action, so a null intent or any action other
            // than this exact, case-sensitive value does nothing here.
            if (intent?.action.equals(cardStatusUpdateAction, ignoreCase = false)) {
                val thisWidget = ComponentName(context!!.packageName, CardShortcutWidget::class.java.name)
                val appWidgetManager = AppWidgetManager.getInstance(context!!)
                // With no placed instances the array is empty and onUpdate's loop does nothing.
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

        // If even logging fails, the method returns before any widget is redrawn.
        try {
            android.util.Log.d("widget_onReceive", "onReceive")
        } catch (e: Exception) {
            return
        }


        // Switches the default locale and the resource configuration to the app's chosen language
        // so that later strings resolve in it; any failure keeps the previous locale and
        // processing continues.
        try {
            AppUtils.prepareContext(context)
            val config = Configuration()
            val lang = AppUtils.getLanguage()
            val locale = Locale(lang)
            Locale.setDefault(locale)
            config.locale = locale
            context.getResources().updateConfiguration(
                config,
                context.getResources().getDisplayMetrics()
            )
        } catch (e: Exception) {

        }

        for (appWidgetId in appWidgetIds) {
            try {
                // The preferences file name is built from the current region group and region key,
                // so the card is looked up only in the current region's group.
                val id = SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.regionKey
                )
                // For widget id 42 the key is "card-widget-shortcut-42"; a missing key returns the
                // default "", which leads to the empty widget.
                val key = "card-widget-shortcut-" + appWidgetId
                val data = App.appContext.getSharedPreferences(id, 0).getString(key, "")
                if (data.isNullOrEmpty()) {
                    showEmptyShortcutWidget(context, appWidgetManager, appWidgetId)
                    continue
                }

                val card =
                    cardWorker.getUserCardsList().firstOrNull { v -> cardWorker.getCardNumber(v) == data }
                // The saved card is no longer among the user's cards, so its key is removed with a
                // synchronous commit, and later updates go straight to the empty widget.
                if (card == null) {
                    val id = SettingsKeys.getRegionalVCardGroupName(
                        AppState.getRegionGroup(),
                        AppState.regionKey
                    )
                    val key = "card-widget-shortcut-" + appWidgetId
                    val editor = App.appContext.getSharedPreferences(id, 0).edit()
                    editor.remove(key)
                    editor.commit()

                    showEmptyShortcutWidget(context, appWidgetManager, appWidgetId)
                    continue
                }

                val vid = card
                var cardProfile: CardProfile? = null
                // Blocks until the card profile is loaded
                runBlocking {
                    cardProfile = cardWorker.getCardProfile(vid)
                }
                val cardVC_info = cardWorker.getCardVisualInfo(vid)
                var colorhex = ""
                // Color order is the card's own color from getCardColor, then the palette entry at
                // the visual-info index, then palette entry 0; with five palette colors, index 3
                // picks colors[3], while 0, -1 or 5 all pick colors[0].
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
                    // If getCardColor throws, the same palette fallback applies; an empty palette
                    // makes colors[0] throw into the outer catch, and the widget is skipped.
                    val color = cardVC_info.color
                    val colors = AppState.getIntArrayByName("virtual_card_colors")
                    if (color <= 0 || color >= colors.count())
                        colorhex = "#" + AppUtils.toHexColor(colors[0]);
                    else
                        colorhex = "#" + AppUtils.toHexColor(colors[color]);
                }

                showShortcutWidget(context, appWidgetManager, appWidgetId, vid, data, colorhex)
            } catch (e: Exception) {
                // A failure affects only this widget id, which is logged before the loop goes on,
                // unless the log call itself throws, which stops the loop for all remaining ids.
                try {
                    android.util.Log.d(
                        "widget_onReceive",
                        appWidgetId.toString() + " error: " + e.message
                    )
                } catch (e: Exception) {
                    break
                }
            }
        }
    }
}
