/*
 * Binds each NewsInfo to a card showing its title and category, tinted by position with one of
 * seven colours read from resources when the adapter is built. Padding also depends on position,
 * giving the first card a wider left gap and the last card a wider right gap.
 */
package app.cardlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Logger2
import androidx.core.content.ContextCompat as ColorCompat
import app.ui.MainFragmentCallback
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.news.NewsInfo

class NewsAdapter(context: Context, val news: List<NewsInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onNewsClickListener: ((NewsInfo) -> Unit)? = null
    val colors: List<Int>

    init {
        val list = listOf(
            ColorCompat.getColor(context, R.color.color_1),
            ColorCompat.getColor(context, R.color.color_2),
            ColorCompat.getColor(context, R.color.color_3),
            ColorCompat.getColor(context, R.color.color_4),
            ColorCompat.getColor(context, R.color.color_5),
            ColorCompat.getColor(context, R.color.color_6),
            ColorCompat.getColor(context, R.color.color_7)
        )
        this.colors = list
    }

    override fun getItemCount(): Int {
        return this.news.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val newsHolder = holder as NewsViewHolder
        val news = this.news
        val newsInfo = news[i]
        val left = Logger2.dp(10)
        val top = Logger2.dp(5)
        val bottom = Logger2.dp(5)
        val constraintLayout = newsHolder.container
        // Default padding is applied first, so a recycled holder that last showed the first or
        // last card loses its wider gap.
        constraintLayout.setPadding(left, top, 0, bottom)
        // With a single card, only the first-card padding applies, because i == 0 is checked
        // before lastIndex.
        if (i == 0) {
            Logger2.log("COLOR_NEWS", "PAD 15")
            constraintLayout.setPadding(Logger2.dp(15), Logger2.dp(5), 0, Logger2.dp(5))
        } else {
            Logger2.log("COLOR_NEWS", "PAD XZ")
            if (i == news.lastIndex) {
                constraintLayout.setPadding(Logger2.dp(10), Logger2.dp(5), Logger2.dp(15), Logger2.dp(5))
                Logger2.log("COLOR_NEWS", "PAD 10")
            }
        }
        val title = newsInfo.title
        newsHolder.titleView.text = title
        val category = newsInfo.category
        newsHolder.categoryView.text = category
        Logger2.log("COLOR_NEWS", "POSITION $i")
        val colors = this.colors
        // Colours repeat every seven positions: position 9 gets 9 % 7 = 2, the third colour. Below
        // seven the index is used directly, which gives the same result.
        val color = if (i < colors.size) colors[i] else colors[i % colors.size]
        newsHolder.cardView.setCardBackgroundColor(color)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_news_item, viewGroup, false)
        return NewsViewHolder(this, view)
    }
}
