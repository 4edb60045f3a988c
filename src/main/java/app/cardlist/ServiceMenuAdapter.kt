/*
 * Builds the rows of a service menu in a BaseAdapter, where each element of items is one of the
 * item codes in the companion. getView reuses convertView when one is offered, then on every call
 * sets the title, opacity and icon from the code at that position and reattaches click listeners.
 * Because of this, a recycled row keeps nothing from its previous code. getItem and getItemId
 * return 0 for every position, leaving the code list as the only record of what a row is.
 */
package app.cardlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.main.ActivityClickListener
import app.ui.ClickDispatcher
import app.ui.MainFragmentCallback
import ru.cyvezo.transport.App
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.R

class ServiceMenuAdapter(val context: Context, val items: List<Int>) :
    BaseAdapter() {
    var menuConfig: ((Int) -> Unit)? = null

    /** Called with the tapped item's code (see the companion). */
    var onItemClickListener: ((Int) -> Unit)?
        get() = menuConfig
        set(value) { menuConfig = value }

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = 0
    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(R.layout.service_item_params, parent, false)
        }
        run {
            val cardView = view.findViewById<CardView>(R.id.service_item)
            // The card view dispatches code 1 with the position it is bound to. The root view
            // gets a separate ActivityClickListener further down.
            cardView.setOnClickListener(ClickDispatcher(position, 1, this))

            val title = view.findViewById<TextView>(R.id.service_title)
            // Codes without a label, including UNKNOWN_ITEM, get an empty title.
            when (items[position]) {
                TRANSPORT_CARD_ITEM -> title.text =
                    context.getString(R.string.transport_card_menu_lable)

                HISTORY_ITEM -> title.text = context.getString(R.string.history_menu_label)
                NEWS_ITEM -> title.text = context.getString(R.string.news_menu_label)
                FAQ_ITEM -> title.text = context.getString(R.string.faq_menu_label)
                RESIDENT_CARD -> title.text = context.getString(R.string.resident_card_label)
                else -> title.text = ""
            }

            // card-bound items are dimmed until the region is set up and the feature is enabled
            val alpha = when (items[position]) {
                TRANSPORT_CARD_ITEM, HISTORY_ITEM, RESIDENT_CARD -> {
                    // e.g. HISTORY_ITEM is drawn at half opacity while App.mapEnabled is false,
                    // whereas NEWS_ITEM and FAQ_ITEM stay opaque.
                    if (SecureSettings.refreshRegionId() && App.mapEnabled) 1f else 0.5f
                }

                else -> 1f
            }
            view.alpha = alpha

            val icon = view.findViewById<ImageView>(R.id.menu_item_icon)
            val iconRes = when (items[position]) {
                TRANSPORT_CARD_ITEM -> {
                    // Regions listed in BuildConfig.CARD_TYPE_CODES use the generic card icon
                    // directly; other regions try the region icon first and fall back to the
                    // generic one when the lookup returns 0 or throws.
                    if (BuildConfig.CARD_TYPE_CODES.contains(AppState.regionId)) {
                        SecureSettings.getDrawableId(
                            6,
                            "ic_service_card",
                            null,
                            false
                        )
                    } else {
                        try {
                            val resId = SecureSettings.getDrawableId(
                                6,
                                "ic_service_card_region",
                                null,
                                false
                            )
                            if (resId != 0) resId else SecureSettings.getDrawableId(
                                6,
                                "ic_service_card",
                                null,
                                false
                            )
                        } catch (e: Exception) {
                            SecureSettings.getDrawableId(
                                6,
                                "ic_service_card",
                                null,
                                false
                            )
                        }
                    }
                }

                HISTORY_ITEM -> R.drawable.ic_service_control
                NEWS_ITEM -> R.drawable.ic_service_messages
                FAQ_ITEM -> R.drawable.ic_service_faq
                RESIDENT_CARD -> {
                    try {
                        // A zero id or any exception from the lookup falls back to the placeholder
                        // icon.
                        val id = SecureSettings.getDrawableId(
                            2,
                            "ic_service_resident_card",
                            null,
                            true
                        )
                        if (id != 0) id else R.drawable.service_item_icon_placeholder
                    } catch (ex: Exception) {
                        R.drawable.service_item_icon_placeholder
                    }
                }

                else -> R.drawable.service_item_icon_placeholder
            }
            icon.setImageResource(iconRes)

            // Set on every bind, replacing whatever listener a reused view carried.
            view.setOnClickListener(ActivityClickListener(3))
        }
        // view is not null here, because it was either reused or inflated above.
        return view!!
    }

    companion object {
        const val RESIDENT_CARD: Int = 5
        const val FAQ_ITEM: Int = 4
        const val NEWS_ITEM: Int = 3
        const val HISTORY_ITEM: Int = 2
        const val TRANSPORT_CARD_ITEM: Int = 1
        const val UNKNOWN_ITEM: Int = 0

        @JvmStatic fun getResidentCardItemType() = RESIDENT_CARD
        @JvmStatic fun getFaqItemType() = FAQ_ITEM
        @JvmStatic fun getNewsItemType() = NEWS_ITEM
        @JvmStatic fun getHistoryItemType() = HISTORY_ITEM
        @JvmStatic fun getTransportCardItemType() = TRANSPORT_CARD_ITEM
    }
}
