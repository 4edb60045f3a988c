/*
 * Binds NewsInfo items into item_news rows for a list adapter that diffs with NEWS_COMPARATOR,
 * rendering each title from HTML in a medium or light font by read state and reformatting its
 * creation date. Rows slide in once, with a delay that grows with their distance from
 * animationBasePosition. Row clicks are handled by a ClickHandler2 built with this adapter and the
 * row's holder.
 */
package app.cardlist

import adapters.AdapterClickRegistry
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import animations.AnimationListener
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.ui.ClickHandler2
import app.ui.NewsItemListener
import fonts.FontLoader
import html.HtmlUtils
import kotlin.math.abs
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.news.NewsInfo

class NewsAdapter2 :
        AdapterClickRegistry<NewsInfo, NewsItemHolder>(ItemDiffCallback.NEWS_COMPARATOR) {
    val unreadTypeface: Typeface?
    val readTypeface: Typeface?

    var clickListener : NewsItemListener? = null

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate, and rows bound
     * again at or below it, as when scrolling back, appear without animation.
     */
    var lastAnimatedPosition = -1
    /**
     * Position that gets no delay; rows farther from it in either direction start later.
     */
    var animationBasePosition = 0

    init {
        val context = AppHelper.appContext
        unreadTypeface = FontLoader.loadFont(context, R.font.ubuntu_medium)
        readTypeface = FontLoader.loadFont(context, R.font.ubuntu_light)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_news, parent, false)

        val holder = NewsItemHolder(itemView)
        holder.title = itemView.findViewById(R.id.title)
        holder.date = itemView.findViewById(R.id.date)

        itemView.setOnClickListener(ClickHandler2(15, this, holder))

        return holder
    }

    override fun onBindViewHolder(holder: NewsItemHolder, position: Int) {
        if (getItem(position) != null) {
            val news = getItem(position)!!
            val title = HtmlUtils.toSpanned(news.title, 0)
            holder.title.text = title
            // A typeface is set only when the matching font loaded, so a null font leaves whatever
            // typeface the row already had.
            if (news.read && readTypeface != null) {
                holder.title.typeface = readTypeface
            } else if (!news.read && unreadTypeface != null) {
                holder.title.typeface = unreadTypeface
            }
            val date = SecureSettings.reformatDate(news.created, DateFormats.inputFormat(), DateFormats.outputFormat())
            holder.date.text = date
        }
        if (position > lastAnimatedPosition) {
            val context = AppHelper.appContext
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_reverse)
            // Stagger the entry animation by the distance from the base position
            animation.startOffset = abs((holder.absoluteAdapterPosition - animationBasePosition) * 100 / 4).toLong()
            animation.setAnimationListener(AnimationListener(this, 1))

            holder.itemView.startAnimation(animation)
            lastAnimatedPosition = position
        }
    }

    /** The row click listener, under the name the row click handler reads. */
    val listener: NewsItemListener?
        get() = clickListener
}
