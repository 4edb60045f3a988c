package ru.cyvezo.transport.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import ru.cyvezo.transport.R

// RemoteViews builders for the card widget and the card shortcut widget.

// The screens the widgets open (named, as the manifest names them).
private const val FAST_PAY_ACTIVITY = "ru.cyvezo.transport.activity.FastPayActivity"
private const val CARD_WIDGET_CONFIGURE_ACTIVITY = "ru.cyvezo.transport.activity.CardWidgetConfigureActivity"
private const val SHORTCUT_CONFIGURE_ACTIVITY = "ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity"

private const val PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

/** Parses "#RRGGBB"; a malformed value leaves the layout's own colour (null). */
private fun parseColorOrNull(colorHex: String?): Int? =
    try {
        if (colorHex.isNullOrEmpty()) null else Color.parseColor(colorHex)
    } catch (_: IllegalArgumentException) {
        null
    }

/** Shows only the last four digits of a card number: "1234567890" -> "•••• 7890". */
internal fun maskCardNumber(cardNumber: String): String =
    if (cardNumber.length <= 4) cardNumber else "\u2022\u2022\u2022\u2022 " + cardNumber.takeLast(4)

/** Opens the fast pay screen; each widget id gets its own request code so extras don't collide. */
private fun fastPayIntent(context: Context, appWidgetId: Int, key: String, value: String): PendingIntent {
    val intent = Intent().setClassName(context, FAST_PAY_ACTIVITY)
        .putExtra(key, value)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    return PendingIntent.getActivity(context, appWidgetId, intent, PENDING_FLAGS)
}

/** Opens the given configure activity for this widget id, as the widget host does on placement. */
private fun configureIntent(context: Context, appWidgetId: Int, activity: String): PendingIntent {
    val intent = Intent().setClassName(context, activity)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return PendingIntent.getActivity(context, appWidgetId, intent, PENDING_FLAGS)
}

/**
 * Card widget: card name, masked number, the sector name (hidden when empty) and the card's state
 * for that sector, on the card's colour. A tap opens fast pay for this card number.
 */
fun showCardWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    vid: String,
    cardNumber: String,
    cardName: String,
    colorHex: String,
    sectorName: String?,
    stateDescription: String?
) {
    val views = RemoteViews(context.packageName, R.layout.widget_card)
    views.setTextViewText(R.id.widget_card_name, cardName)
    views.setTextViewText(R.id.widget_card_number, maskCardNumber(cardNumber))
    if (sectorName.isNullOrEmpty()) {
        views.setViewVisibility(R.id.widget_card_sector, View.GONE)
    } else {
        views.setViewVisibility(R.id.widget_card_sector, View.VISIBLE)
        views.setTextViewText(R.id.widget_card_sector, sectorName)
    }
    views.setTextViewText(R.id.widget_card_state, stateDescription ?: "")
    parseColorOrNull(colorHex)?.let { views.setInt(R.id.widget_card_root, "setBackgroundColor", it) }
    views.setOnClickPendingIntent(R.id.widget_card_root, fastPayIntent(context, appWidgetId, "card_number", cardNumber))
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/** Card widget without a (valid) card: a prompt whose tap reopens the configure screen. */
fun showEmptyWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.widget_card_empty)
    views.setTextViewText(R.id.widget_empty_text, context.getString(R.string.add_card_on_widget_open))
    views.setOnClickPendingIntent(
        R.id.widget_empty_root,
        configureIntent(context, appWidgetId, CARD_WIDGET_CONFIGURE_ACTIVITY)
    )
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/** Shortcut widget: the card's colour and masked number; a tap opens fast pay with this card (vid). */
fun showShortcutWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    vid: String,
    cardNumber: String,
    colorHex: String
) {
    val views = RemoteViews(context.packageName, R.layout.widget_card_shortcut)
    views.setTextViewText(R.id.widget_shortcut_number, maskCardNumber(cardNumber))
    parseColorOrNull(colorHex)?.let { views.setInt(R.id.widget_shortcut_card, "setBackgroundColor", it) }
    views.setOnClickPendingIntent(R.id.widget_shortcut_root, fastPayIntent(context, appWidgetId, "shortcut", vid))
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/** Shortcut widget without a card: a prompt whose tap reopens the shortcut configure screen. */
fun showEmptyShortcutWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.widget_card_empty)
    views.setTextViewText(R.id.widget_empty_text, context.getString(R.string.add_card_widget_title))
    views.setOnClickPendingIntent(
        R.id.widget_empty_root,
        configureIntent(context, appWidgetId, SHORTCUT_CONFIGURE_ACTIVITY)
    )
    appWidgetManager.updateAppWidget(appWidgetId, views)
}
