/*
 * Handles a tap on one card row, opening details through the adapter's onDetailsClick and
 * otherwise falling back to onCardSelected.
 */
package app.cardlist

import android.view.View

class ItemClickListener(
    val itemValue: String?,
    val adapter: CardDetailsAdapter,
    val position: Int,
    val kind: Int
) : View.OnClickListener {
    // Details open only for a filled value whose item has status 200 and no detailed error
    override fun onClick(v: View?) {
        if (!itemValue.isNullOrEmpty()) {
            val statusCodes = adapter.statusCodes
            val items = adapter.itemList
            // Both maps are keyed by the item at this position; a missing status is not 200 and
            // leads to onCardSelected, while a missing error entry is not true and allows details.
            if (statusCodes[items[position]] == 200) {
                val detailedError = adapter.detailedError
                val items2 = adapter.itemList
                if (detailedError[items2[position]] != true) {
                    val onPage = adapter.onDetailsClick
                    if (onPage != null) {
                        onPage(adapter.itemList[position])
                    }
                    // Returns even when onDetailsClick is null, so a detail-eligible tap never
                    // reaches onCardSelected.
                    return
                }
            }
        }
        val onPaymentPage = adapter.onCardSelected
        if (onPaymentPage != null) {
            onPaymentPage(Unit)
        }
    }
}
