/*
 * Compares list items for DiffUtil in one of two modes chosen by type: 0 treats both items as
 * NewsInfo and any other value as OperationItem. The companion holds one shared instance of each
 * mode. An item of the other class throws ClassCastException at the cast.
 */
package app.cardlist

import androidx.recyclerview.widget.DiffUtil
import ru.cyvezo.transport.api.models.news.NewsInfo
import ru.cyvezo.transport.api.models.operation.OperationItem

class ItemDiffCallback(val type: Int) : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (type) {
            0 -> {
                val oldNews = oldItem as NewsInfo
                val newNews = newItem as NewsInfo
                // Title and read state count as identity, so toggling read makes DiffUtil see a
                // removal plus an insertion rather than a changed row.
                oldNews.id == newNews.id && oldNews.title == newNews.title && oldNews.read == newNews.read
            }
            else -> {
                val oldOperation = oldItem as OperationItem
                val newOperation = newItem as OperationItem
                oldOperation.id == newOperation.id && oldOperation.status == newOperation.status
            }
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (type) {
            0 -> {
                val oldNews = oldItem as NewsInfo
                val newNews = newItem as NewsInfo
                oldNews == newNews
            }
            else -> {
                val oldOperation = oldItem as OperationItem
                val newOperation = newItem as OperationItem
                oldOperation == newOperation
            }
        }
    }

    companion object {
        val NEWS_COMPARATOR = ItemDiffCallback(0)
        val OPERATION_COMPARATOR = ItemDiffCallback(1)
    }
}
