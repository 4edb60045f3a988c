/*
 * Holds one expandable row of MainListAdapter with a title, subtitle, arrow icon and a WebView
 * inside a details container. toggleItem uses the container's visibility as the row's state:
 * collapsing removes the row's item from the adapter's expandedFaqs and hides the views, while
 * expanding adds it, shows them and scrolls the row to the top. The WebView gets a
 * DeeplinkWebViewClient tied to the adapter when the holder is built.
 */
package app.cardlist

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppHelper
import app.review.ReviewUtils
import app.ui.DeeplinkWebViewClient
import ru.cyvezo.transport.R

@SuppressLint("SetJavaScriptEnabled")
class CardDetailHolder(val adapter: MainListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.textViewTitle)
    val subtitle: TextView = view.findViewById(R.id.textViewSubtitle)
    val icon: ImageView = view.findViewById(R.id.buttonToggle)
    val webView: WebView = view.findViewById(R.id.webView)
    val detailsContainer: FrameLayout = view.findViewById(R.id.detailsContainer)

    init {
        webView.webViewClient = DeeplinkWebViewClient(adapter, 6)
    }

    fun toggleItem(position: Int) {
        // Any visibility other than GONE counts as expanded; expandedFaqs stores the item object
        // at position, not the index, and remove drops only the first equal element.
        if (detailsContainer.visibility != View.GONE) {
            (adapter.expandedFaqs as ArrayList<Any?>).remove((adapter.items as List<*>)[position])
            val context = AppHelper.getAppContext()
            icon.setImageDrawable(
                ReviewUtils.getDrawableForId(
                    context,
                    R.drawable.ic_arrow_down
                )
            )
            webView.visibility = View.GONE
            detailsContainer.visibility = View.GONE
        } else {
            (adapter.expandedFaqs as ArrayList<Any?>).add((adapter.items as List<*>)[position])
            val context = AppHelper.getAppContext()
            icon.setImageDrawable(
                ReviewUtils.getDrawableForId(
                    context, R.drawable.ic_arrow_up
                )
            )
            webView.visibility = View.VISIBLE
            detailsContainer.visibility = View.VISIBLE
            val rv = adapter.mRecyclerView
            // The cast requires a LinearLayoutManager; offset 0 aligns the expanded row's top with
            // the list's top so the opened details start in view.
            val layoutManager = rv.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }
}
