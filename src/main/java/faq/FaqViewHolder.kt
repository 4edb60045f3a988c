package faq

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope

/**
 * A FAQ row: [visibleText] is shown collapsed. Expanding it (MultiLambda selector 7) lays out the
 * answer in [invisibleLayout] and then shows [invisibleText] in its place, in [lifecycleOwner].
 */
class FaqViewHolder(
    itemView: View,
    val lifecycleOwner: CoroutineScope,
    val invisibleLayout: ExpandableLayout,
    val visibleText: TextView,
    val invisibleText: TextView,
) : RecyclerView.ViewHolder(itemView)
