package app.cardlist

import android.view.View

/** A tap on a FAQ row's title (mode 0) or arrow (mode 1) opens or closes its answer. */
class FaqClickListener(
    private val holder: CardDetailHolder,
    private val position: Int,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.toggleItem(position)
    }
}
