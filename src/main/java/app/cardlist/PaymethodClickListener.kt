package app.cardlist

import android.view.View
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem

/**
 * A tap on a pay method row hands the item to the adapter's listener. Mode 0 is a card with an
 * expiry date, 1 one without, 2 a row that is not the selected method; all three report the tap.
 */
class PaymethodClickListener(
    private val adapter: PaymethodAdapter,
    private val item: PaymethodItem,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.notifyDataSetChanged()
        adapter.onItemSelectedListener?.invoke(item)
    }
}
