package adapters

import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Paged list adapter that also keeps the list's long-click listener: a long press on a row hands
 * the row's item to [longClickListener].
 */
abstract class AdapterClickRegistry<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<in T>
) : PagingDataAdapter<T, VH>(
    @Suppress("UNCHECKED_CAST") (diffCallback as DiffUtil.ItemCallback<T>)
) {
    var longClickListener: ((Any?) -> Unit)? = null

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        holder.itemView.setOnLongClickListener {
            val listener = longClickListener ?: return@setOnLongClickListener false
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
            listener(peek(position))
            true
        }
    }

    /** submitData with an explicit continuation, as a reference to it is invoked. */
    @Suppress("UNCHECKED_CAST")
    fun process(data: PagingData<*>, continuation: Continuation<Any?>): Any? =
        (suspend { submitData(data as PagingData<T>) }).startCoroutineUninterceptedOrReturn(continuation)
}
