package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Logger2

/**
 * Watches the card pager's adapter. The fragment reacts to new data through onDataChanged; this
 * observer only records each change in the log, tagged with kind.
 */
class VirtualCardAdapterObserver(private val kind: Int) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = log("changed")

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
        log("changed $positionStart +$itemCount")

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
        log("inserted $positionStart +$itemCount")

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
        log("removed $positionStart +$itemCount")

    private fun log(what: String) = Logger2.log("VirtualCardAdapter", "$kind $what")
}
