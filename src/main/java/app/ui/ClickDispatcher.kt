/*
 * Handles a click by branching on the action code given at construction and casting the held
 * viewHolder to the type that code expects. Code 0 moves a balance pager, 1 passes a menu item to
 * a callback, 2 reports a long-click on an extra card, and any other code passes the auxData entry
 * at adapterPosition to a selection listener.
 */
package app.ui

import android.view.View
import app.cardlist.CardSelectorAdapter
import app.cardlist.ServiceMenuAdapter
import app.cardlist.VirtualCardListAdapter
import ru.cyvezo.transport.api.models.card.CardListItem

class ClickDispatcher(
    private val adapterPosition: Int,
    private val action: Int,
    private val viewHolder: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(action) {
            0 -> {
                // A viewHolder of the wrong type for the action throws ClassCastException here, so
                // each creator must pair them.
                val pager2Adapter = (viewHolder as CardBalanceFragment).balancePager
                pager2Adapter.setCurrentItem(adapterPosition, true)
            }
            1 -> {
                val adap = (viewHolder as ServiceMenuAdapter)
                val adaptItems = adap.items
                adap.menuConfig?.invoke(adaptItems[adapterPosition])
            }
            2 -> {
                val vcla = (viewHolder as VirtualCardListAdapter)
                try {
                    vcla.onItemLongClickListener?.let {
                        // Position inside the extra cards, after the card keys, the new cards and one header row
                        val item = (adapterPosition - vcla.cardKeys.size - vcla.newCards.size - 1)
                        // For example, 2 card keys, 1 new card and position 5 give index 1. A
                        // position in the earlier rows goes negative, the catch below swallows the
                        // failure, and the click does nothing.
                        val extra = vcla.extraCards[item] as CardListItem
                        vcla.onItemLongClickListener!!.invoke(extra.number, extra.profile)
                    }
                } catch (e: Exception) {
                }
            }

            3 -> {
                val cla = (viewHolder as CardSelectorAdapter)
                (cla.selectionListener as ((Any?) -> Unit)?)?.invoke((cla.auxData as List<*>)[adapterPosition])
            }
            else -> {
                val cla = viewHolder as CardSelectorAdapter
                (cla.selectionListener as ((Any?) -> Unit)?)?.invoke((cla.auxData as List<*>)[adapterPosition])
            }
        }
    }
}
