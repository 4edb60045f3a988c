/*
 * Binds FavoriteCardItem rows into card views and answers the PaymethodSource hooks for a
 * reorderable list. Each row shows the abbreviated card number, and when the card has a name it
 * also shows the name, cut to 20 characters, with the number moved to the small top view. Dragging
 * is offered only while there are at least two cards: the handle is hidden otherwise and isAllowed
 * says the same. onMove swaps two entries and reports the new order as the list of card numbers,
 * while onTap and onRemove redraw everything and pass the item to their callbacks without changing
 * items themselves.
 */
package app.cardlist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.collections.EmptyLists
import a.CoroutineLauncher
import app.core.AppHelper
import app.main.ActivityClickListener
import app.main.ViewTouchScaleListener
import app.review.ReviewUtils
import app.text.takeFirst
import app.touch.PaymethodSource
import app.ui.ClickHandler2
import app.ui.FavoriteCardCallback
import app.ui.FavoriteCardsFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import java.util.Collections

class FavoriteCardsAdapter(
    val host: FavoriteCardsFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaymethodSource {
    var items: MutableList<FavoriteCardItem> = mutableListOf()
    val sizePx = AppUtils.dpToPx(30)
    var onItemClick: FavoriteCardCallback? = null
    var onItemRemove: FavoriteCardCallback? = null
    var onOrderChanged: FavoriteCardCallback? = null

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as FavoriteCardHolder) {
            val item = items[position]
            // The same abbreviated text goes to both number views; the name branch below decides
            // which one is visible.
            val number = SecureSettings.abbreviateText(item.number, false)
            numberTop.text = number
            numberBottom.text = number

            val name = item.name
            // A null or empty name shows only the bottom number; the top number and name become
            // INVISIBLE, so they keep their layout space.
            if (name != null && name.isNotEmpty()) {
                var nameShort = ""
                try {
                    // Names over 20 characters are cut, e.g. 25 characters become the first 20; if
                    // takeFirst throws, nameShort stays empty and a blank name is shown.
                    nameShort = if (name.length > 20) name.takeFirst(20) else name
                } catch (ignored: Exception) {
                }
                nameView.text = nameShort
                numberBottom.visibility = View.GONE
                numberTop.visibility = View.VISIBLE
                nameView.visibility = View.VISIBLE
            } else {
                numberBottom.visibility = View.VISIBLE
                numberTop.visibility = View.INVISIBLE
                nameView.visibility = View.INVISIBLE
            }

            val so = dragHandle
            // With 0 or 1 items the handle is hidden, matching isAllowed, which refuses dragging
            // while size is at most 1.
            if (items.size <= 1) {
                so.visibility = View.INVISIBLE
            } else {
                so.alpha = 1.0f
                so.visibility = View.VISIBLE
                val lockHolder = App.lockHolder
                val drawableForId = ReviewUtils.getDrawableForId(
                    AppHelper.getAppContext(),
                    R.drawable.ic_toggle
                )!!
                so.setImageDrawable(drawableForId)
                so.setOnTouchListener(ViewTouchScaleListener(1, this@FavoriteCardsAdapter, this));
                so.setOnClickListener(ActivityClickListener(2))
            }

            val drawable = AppUtils.createColorShape(item.color)
            colorView.setImageDrawable(drawable)

            // Taps on the card area go through ClickHandler2 with this adapter and the bound item.
            cardContainer.setOnClickListener(ClickHandler2(11, this@FavoriteCardsAdapter, item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_search_layout, parent, false)
        val instance = FavoriteCardHolder(view);
        instance.numberTop = view.findViewById(R.id.cardSearchTextViewNumberSmall)
        instance.numberBottom = view.findViewById(R.id.cardSearchTextViewNumber)
        instance.nameView = view.findViewById(R.id.cardSearchTextViewName)
        instance.colorView = view.findViewById(R.id.cardSearchImageViewColor)
        instance.dragHandle = view.findViewById(R.id.cardSearchToggleButton)
        instance.cardContainer = view.findViewById(R.id.cardSearchBackground);
        return instance;
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onRemove(position: Int) {
        // items is not changed here; the list is invalidated, then the item at position goes to
        // onItemRemove, and a position outside items throws.
        notifyDataSetChanged();
        onItemRemove?.invoke(items[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun trailingItems(): MutableList<*> {
        return CoroutineLauncher.createPlaceholders(-1)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun emptyItems(): MutableList<*> {
        return EmptyLists.EMPTY
    }

    override fun onMove(fromPosition: Int, toPosition: Int): Boolean {
        // swap exchanges just the two positions, e.g. from 0 to 2 on [A, B, C] gives [C, B, A],
        // while a drag made of single steps gives the shifted order.
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // Numbers are collected after the swap, so they follow the new order; an exception from
        // the loop or from onOrderChanged is swallowed and the move still reports true.
        try {
            val numbers = ArrayList<String>()
            for (item in items) {
                numbers.add(item.number)
            }
            onOrderChanged?.invoke(numbers)
        } catch (ignored: Exception) {
        }
        return true
    }
    @SuppressLint("NotifyDataSetChanged")
    override fun leadingItems(): MutableList<*> {
        return CoroutineLauncher.createPlaceholders(-1)
    }

    /**
     * The position is ignored; dragging is allowed for every row only while at least two items
     * exist.
     */
    override fun isAllowed(position: Int?): Boolean {
        return items.size > 1;
    }

    override fun isReorderable(): Boolean {
        return true;
    }

    override fun itemSize(): Int {
        return sizePx
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onTap(position: Int) {
        notifyDataSetChanged();
        onItemClick?.invoke(items[position]);
    }

}
