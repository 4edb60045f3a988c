/*
 * Routes a tap on one of a card row's action buttons to a callback held by the adapter. It passes
 * the list entry at the holder's position. The listener keeps no state of its own: what runs
 * depends on actionType, the adapter's useLocalCards flag and whether that callback is set.
 */
package app.cardlist

import android.view.View

// Types 0 and 1 run the activate callback, 2 and 3 the logo callback; all but 0 are skipped for local cards
class ActionClickListener(
    val adapter: CardDetailsAdapter,
    val viewHolder: CardDetailsViewHolder2,
    val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (actionType == 0) {
            val callback = adapter.onActivateClick
            if (callback != null) {
                // The position is read when the tap happens, so the entry matches the row shown
                // now; a null callback makes the tap do nothing.
                callback(adapter.itemList[viewHolder.absoluteAdapterPosition])
            }
        } else if (actionType == 1) {
            if (!adapter.useLocalCards) {
                val callback = adapter.onActivateClick
                if (callback != null) {
                    callback(adapter.itemList[viewHolder.absoluteAdapterPosition])
                }
            }
        } else if (actionType == 2) {
            if (!adapter.useLocalCards) {
                val callback = adapter.onLogoClick
                if (callback != null) {
                    callback(adapter.itemList[viewHolder.absoluteAdapterPosition])
                }
            }
        } else {
            if (!adapter.useLocalCards) {
                val callback = adapter.onLogoClick
                if (callback != null) {
                    callback(adapter.itemList[viewHolder.absoluteAdapterPosition])
                }
            }
        }
    }
}
