/*
 * Feeds a RecyclerView in one of two modes fixed by the constructor: a banner list (mode 0) or an
 * expandable FAQ list with optional trailing progress rows (mode 1). Several untyped fields change
 * meaning with the mode. The context field is a Context in mode 0 but becomes the attached
 * RecyclerView in mode 1. The expandedFaqs field holds the banner tap callback in mode 0 but the
 * list of expanded Faq entries in mode 1. In mode 1, binding decides each row's open state from
 * expandedFaqs, which externalExpanded can add to.
 */
package app.cardlist

import android.content.Context
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import app.collections.CollectionUtils
import app.compat.ActivityLauncher
import app.core.AppHelper
import fonts.FontLoader as FontUtils
import app.review.ReviewUtils
import html.HtmlUtils
import app.widgets.ErrorLogger
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.banner.Banner
import ru.cyvezo.transport.api.models.faq.Faq
import ru.cyvezo.transport.utils.WebViewHelper
import ru.cyvezo.transport.R

// viewType 0 lists banners, 1 lists FAQ entries
class MainListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction: 0 for banners, 1 for FAQ; each override branches on it.
     */
    val viewType: Int
    val banners: List<*>
    var items: Any? = null
    var context: Any? = null
    var expandedFaqs: Any? = null

    /** Banner taps (mode 0). The click handler reads the callback from expandedFaqs; the map entry (null) is no banner. */
    var onBannerClickListener: ((Banner) -> Unit)? = null
        set(value) {
            field = value
            // The wrapper forwards only Banner entries, so a tap on a null or non-Banner entry
            // reaches no callback.
            expandedFaqs = value?.let { callback -> { item: Any? -> if (item is Banner) callback(item) } }
        }

    /**
     * Mode 0. When refreshRegionId returns false and App.mapEnabled is set, the list from
     * CoroutineLauncher.emptyList(null) is merged with the items, or used alone when there are
     * none; otherwise the items are shown as given.
     */
    constructor(context: Context, items: List<*>) : super() {
        this.viewType = 0
        this.items = items
        this.context = context

        if (!SecureSettings.refreshRegionId() && App.mapEnabled) {
            if (items.isNotEmpty()) {
                val mapBanner = CoroutineLauncher.emptyList(null)
                this.banners = CollectionUtils.mergeLists(mapBanner, items)
            } else {
                this.banners = CoroutineLauncher.emptyList(null)
            }
        } else {
            this.banners = items
        }
    }

    /**
     * Mode 1. The passed list is kept in banners, yet rows come from items, which starts empty,
     * plus endCount; expandedFaqs starts empty too.
     */
    constructor(banners: List<*>) : super() {
        this.viewType = 1
        this.banners = banners
        this.items = ArrayList<Any>()
        this.expandedFaqs = ArrayList<Any>()
    }

    override fun getItemCount(): Int {
        return when (viewType) {
            // Example in mode 1: 5 entries with endCount 1 give 6 rows, and getItemViewType marks
            // position 5 as END_ROW.
            0 -> banners.size
            else -> (items as List<*>).size + endCount
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (viewType) {
            1 -> {
                super.onAttachedToRecyclerView(recyclerView)
                // mRecyclerView reads context as a RecyclerView, so it only holds in mode 1 after
                // this call.
                this.context = recyclerView
            }
            else -> super.onAttachedToRecyclerView(recyclerView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val bannerViewHolder = holder as BannerViewHolder
                // An index or cast failure leaves the row unbound.
                val banner = try {
                    banners[position] as Banner?
                } catch (e: Exception) {
                    return
                }

                val context = context as Context
                val imageView: ImageView = bannerViewHolder.imageView
                val titleView: TextView = bannerViewHolder.titleView
                val subtitleView: TextView = bannerViewHolder.subtitleView

                // An exception partway through leaves the row partly filled, with no error shown.
                try {
                    if (banner != null) {
                        titleView.text = banner.title
                        subtitleView.text = banner.subtitle
                        imageView.setImageBitmap(
                            BitmapFactory.decodeByteArray(
                                banner.picture, 0, banner.picture.size
                            )
                        )

                        val color = ActivityLauncher.getColor(context, R.color.banner_subtitle)
                        subtitleView.setTextColor(color)
                        val ctx = AppHelper.appContext
                        val typeface = FontUtils.loadFont(ctx, R.font.banner_subtitle)
                        subtitleView.typeface = typeface
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.banner_subtitle_text_size))
                    } else {
                        // A null entry gets the default title, subtitle style and image.
                        titleView.text = context.getString(R.string.banner_default_title)
                        subtitleView.text = context.getString(R.string.banner_default_subtitle)
                        val color = ActivityLauncher.getColor(context, R.color.banner_default_subtitle)
                        subtitleView.setTextColor(color)

                        val typeface = FontUtils.loadFont(context, R.font.banner_default_subtitle)
                        subtitleView.typeface = typeface
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.banner_default_subtitle_text_size))

                        imageView.setImageResource(R.drawable.img_banner_default)
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                // Progress rows have nothing to bind.
                if (holder is EndRowHolder) return
                val faqViewHolder = holder as CardDetailHolder
                val faq = (items as List<*>)[position] as Faq
                val spannedTitle = HtmlUtils.fromHtml(faq.title, 0)
                faqViewHolder.title.text = spannedTitle

                val settings = faqViewHolder.webView.settings
                settings.setDefaultFontSize(14)

                val faqHtml = WebViewHelper.formatHtmlData(faq.answer)
                val drawable = ReviewUtils.getDrawableForId(AppHelper.appContext, R.drawable.ic_faq_expand)
                faqViewHolder.icon.setImageDrawable(drawable)

                // The asset base URL lets relative references in the answer HTML resolve against
                // the app's bundled assets.
                faqViewHolder.webView.loadDataWithBaseURL("file:///android_asset/", faqHtml, "text/html", "UTF-8", null)

                var isExpanded = false
                // A row counts as expanded if its Faq equals any entry in expandedFaqs, compared
                // with Faq's equals.
                for (expandedFaq in expandedFaqs as ArrayList<*>) {
                    if (expandedFaq as Faq == faq) {
                        isExpanded = true
                        break
                    }
                }

                if (isExpanded) {
                    val drawable = ReviewUtils.getDrawableForId(AppHelper.appContext, R.drawable.ic_faq_collapse)
                    faqViewHolder.icon.setImageDrawable(drawable)
                    faqViewHolder.webView.visibility = View.VISIBLE
                    faqViewHolder.detailsContainer.visibility = View.VISIBLE
                } else {
                    val drawable = ReviewUtils.getDrawableForId(AppHelper.appContext, R.drawable.ic_faq_expand)
                    faqViewHolder.icon.setImageDrawable(drawable)
                    faqViewHolder.webView.visibility = View.GONE
                    faqViewHolder.detailsContainer.visibility = View.GONE
                }

                faqViewHolder.subtitle.visibility = View.GONE

                // Listeners are rebuilt on each bind so they carry the row's current position; the
                // two differ only in the last argument, 0 for the title and 1 for the icon.
                faqViewHolder.title.setOnClickListener(FaqClickListener(faqViewHolder, position, 0))
                faqViewHolder.icon.setOnClickListener(FaqClickListener(faqViewHolder, position, 1))
            }
        }
    }

    /**
     * The second parameter receives the view type from getItemViewType despite its name; END_ROW
     * only arises in mode 1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        if (position == END_ROW) return EndRowHolder(android.widget.ProgressBar(parent.context))
        when (viewType) {
            0 -> {
                val view = ErrorLogger.inflateView(parent, "parent", R.layout.item_banner, parent, false)!!
                return BannerViewHolder(this, view)
            }
            else -> {
                val view = ErrorLogger.inflateView(parent, "parent", R.layout.item_faq, parent, false)!!
                return CardDetailHolder(this, view)
            }
        }
    }

    /**
     * Positions asked to show expanded from outside the list (e.g. a FAQ entry opened by a link);
     * their entries join expandedFaqs, so the next bind shows them open.
     */
    var externalExpanded: IntArray = IntArray(0)
        set(value) {
            field = value
            val list = items as? List<*> ?: return
            @Suppress("UNCHECKED_CAST")
            val expanded = expandedFaqs as? ArrayList<Any?> ?: return
            // Positions outside the list and entries already expanded are skipped, and nothing is
            // removed or redrawn here. Example: with 3 entries, [0, 5] adds only entry 0.
            for (position in value) {
                if (position in list.indices && !expanded.contains(list[position])) expanded.add(list[position])
            }
        }

    /** Rows after the FAQ entries (mode 1): a progress row while more entries load. */
    var endCount: Int = 0
        set(value) {
            // Rows are redrawn only when the count actually changes.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun getItemViewType(position: Int): Int =
        if (viewType == 1 && position >= (items as List<*>).size) END_ROW else 0

    private class EndRowHolder(view: View) : RecyclerView.ViewHolder(view)

    private companion object {
        const val END_ROW = 1
    }

    /** The list this adapter is attached to (mode 1 keeps it in context). */
    val mRecyclerView: RecyclerView get() = context as RecyclerView
}
