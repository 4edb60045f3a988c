/*
 * Drives a RecyclerView in one of four modes fixed at construction in viewType: 0 and 1 show a
 * single-choice list of strings, 2 shows WidgetCardInfo cards, and any other value shows
 * CardSectorItem sectors. The items and auxData fields change meaning with the mode. In modes 0
 * and 1, items is the string list and auxData the selected string. With the third constructor,
 * items is a Context and auxData the data list. onCreateViewHolder inflates the mode's layout and
 * caches its child views in a holder, and onBindViewHolder casts the fields back by the same mode.
 */
package app.cardlist

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickDispatcher
import app.ui.ClickHandler2
import app.analytics2.SecureSettings
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardSectorItem
import widget.WidgetCardInfo

class CardSelectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val items: Any
    var selectionListener: ((String) -> Unit)? = null
    val auxData: Any
    /**
     * Mode selector, read in place of the view-type argument, so every row of one adapter uses the
     * same layout.
     */
    val viewType: Int

    constructor(list: List<String>, selected: String) : super() {
        viewType = 0;
        items = list;
        auxData = selected
    }

    constructor(sel: String, list: ArrayList<String>) : super() {
        viewType = 1;
        items = list;
        auxData = sel
    }

    constructor(type: Int, ctx: Context, data: ArrayList<*>) : super() {
        viewType = type;
        items = ctx;
        auxData = data
    }

    /**
     * Modes 0 and 1 count the strings in items, while modes 2 and above count the list in auxData,
     * since items then holds the Context.
     */
    override fun getItemCount(): Int = when (viewType) {
        0 -> (items as List<*>).size
        1 -> (items as ArrayList<*>).size
        2 -> (auxData as ArrayList<*>).size
        else -> (auxData as ArrayList<*>).size
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val holder = h as CheckableTextHolder
                val item = (items as List<*>)[position] as String
                holder.titleView.text = item
                // INVISIBLE rather than GONE keeps the check mark's space in the layout, so
                // selected and unselected rows measure the same; only the row whose text equals
                // auxData shows it.
                holder.checkView.visibility = if (item == auxData) View.VISIBLE else View.INVISIBLE
            }

            1 -> {
                val holder = h as CheckableItemHolder
                val item1 = (items as ArrayList<*>)[position] as String
                holder.titleView.text = item1
                holder.checkView.visibility = if (item1 == auxData) View.VISIBLE else View.INVISIBLE
            }

            2 -> {
                val holder = h as CardInfoHolder2
                val ctx = items as Context
                val list = auxData as ArrayList<*>
                holder.numberView.visibility = View.VISIBLE
                holder.colorView.visibility = View.VISIBLE
                try {
                    // The click handler, carrying the position and code 3, is attached first, so
                    // the row stays clickable even if a later step throws and the outer catch ends
                    // binding early.
                    holder.selectLayout.setOnClickListener(ClickDispatcher(position, 3, this))
                    var s: String? = null
                    // The profile name becomes the fallback title; a null profile, a null or empty
                    // name, or any exception yields the R.string.card text instead.
                    try {
                        val pname = (list[position] as WidgetCardInfo).profile?.name
                        s = if (pname.isNullOrEmpty()) ctx.getString(R.string.card) else (list[position] as WidgetCardInfo).profile?.name
                    } catch (e: Exception) {
                        s = ctx.getString(R.string.card)
                    }
                    holder.numberView.text =
                        SecureSettings.abbreviateText((list[position] as WidgetCardInfo).number, false)
                    // The card's own name wins: a card with an empty name and profile name "Work"
                    // shows "Work", and one with neither shows the R.string.card text.
                    holder.nameView.text =
                        if ((list[position] as WidgetCardInfo).name.isNullOrEmpty()) s else (list[position] as WidgetCardInfo).name
                    holder.nameView.visibility = View.VISIBLE
                    holder.numberView.visibility = View.VISIBLE
                    var color = (list[position] as WidgetCardInfo).color
                    // Accepts colors stored with or without the hash, so "FF8800" becomes
                    // "#FF8800"; Color.parseColor throws on anything else, and the outer catch
                    // then skips the icon and divider for this row.
                    if (!color.startsWith("#", false)) color = "#$color"
                    val c = Color.parseColor(color)
                    val d = ShapeDrawable(OvalShape())
                    // Gives the oval a 1×1 intrinsic size instead of none.
                    d.setIntrinsicHeight(1);
                    d.setIntrinsicWidth(1);
                    d.paint.color = c
                    holder.colorView.setImageDrawable(d)
                    // Hides the separator only under the last row: with three cards, positions 0
                    // and 1 show it and position 2 does not.
                    holder.divider.visibility =
                        if (position == list.size - 1) View.INVISIBLE else View.VISIBLE
                } catch (e: Exception) {
                }
            }

            else -> {
                val holder = h as CardSectorHolder
                val ctx = items as Context
                val list = auxData as ArrayList<*>
                try {
                    holder.selectLayout.setOnClickListener(ClickDispatcher(position, 4, this))
                    holder.nameView.text = (list[position] as CardSectorItem).name
                    try {
                        // Builds the drawable name from the sector, e.g. sector 7 gives
                        // "ic_widget_sector_7"; getIdentifier returns 0 when no such resource
                        // exists.
                        val id = ctx.resources.getIdentifier(
                            "ic_widget_sector_" + (list[position] as CardSectorItem).sector,
                            "drawable",
                            ctx.packageName
                        )
                        if (id != 0) {
                            holder.iconView.setImageResource(id)
                        } else {
                            // A missing resource is turned into an exception so that both
                            // not-found and lookup failures reach the same default-icon branch.
                            throw Exception()
                        }
                    } catch (e: Exception) {
                        holder.iconView.setImageResource(R.drawable.ic_widget_sector_default)
                    }
                    holder.divider.visibility =
                        if (position == list.size - 1) View.INVISIBLE else View.VISIBLE
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, vt: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.simple_item_list_item_single_choice, parent, false)
                val h = CheckableTextHolder(view)
                h.titleView = view.findViewById(R.id.title)
                h.checkView = view.findViewById(R.id.selected)
                // In the string modes the whole row is clickable through ClickHandler2 (code 12
                // here, 14 in mode 1), given this adapter and the holder; the card and sector
                // modes instead attach ClickDispatcher to selectLayout at bind time.
                view.setOnClickListener(ClickHandler2(12, this, h))
                h
            }

            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.service_item_menu_single_choice, parent, false)
                val h = CheckableItemHolder(view)
                h.titleView = view.findViewById(R.id.menu_title)
                h.checkView = view.findViewById(R.id.selected)
                view.setOnClickListener(ClickHandler2(14, this, h))
                h
            }

            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.promotion_card_item_single_choice, parent, false)
                val h = CardInfoHolder2(view)
                h.numberView = view.findViewById(R.id.cardNumber)
                h.nameView = view.findViewById(R.id.cardName)
                h.colorView = view.findViewById(R.id.cardColor)
                h.divider = view.findViewById(R.id.divider)
                h.selectLayout = view.findViewById(R.id.selectLayout)
                h
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.service_item_sector_menu_single_choice, parent, false)
                val h = CardSectorHolder(view)
                h.nameView = view.findViewById(R.id.sectorName)
                h.iconView = view.findViewById(R.id.cardColor)
                h.divider = view.findViewById(R.id.divider)
                h.selectLayout = view.findViewById(R.id.selectLayout)
                h
            }
        }
    }
}
