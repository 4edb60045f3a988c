/*
 * Binds a list of AppItem rows into item_app views and answers the PaymethodSource hooks for that
 * list. Each row shows vendor and model as the title, a platform label plus version as the
 * subtitle, and either a "this app" label or a reformatted access date as the detail. The row
 * whose id equals selectedId gets the visible icon, and binding that row also records its position
 * in selectedPosition, which leadingItems later reads. The list is fixed in place: it cannot be
 * dragged or reordered, and a tap redraws the list before handing the tapped item to onItemClick.
 */
package app.cardlist

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppUtils
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.collections.EmptyLists
import a.CoroutineLauncher
import app.core.AppHelper
import app.main.ActivityClickListener
import app.review.ReviewUtils
import app.text.StringUtils
import app.touch.PaymethodSource
import app.ui.MultiActionCallback
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.app.AppItem

class AppListAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaymethodSource {

    /**
     * All counts and binds read this list; assigning or mutating it calls no notify method here,
     * so whoever changes it must refresh the adapter.
     */
    var items: MutableList<AppItem> = mutableListOf()
    /**
     * Id of the row shown as the current application; with the default 0, only an item whose id is
     * 0 gets that treatment.
     */
    var selectedId = 0
    /**
     * Written only as a side effect of binding the selectedId row, so it holds the last bound
     * position of that row and stays 0 until the row is bound.
     */
    var selectedPosition = 0
    /**
     * 30 dp converted to pixels once at construction and returned by itemSize.
     */
    val sizePx = AppUtils.dpToPx(30)
    var onItemClick: MultiActionCallback? = null

    override fun getItemCount(): Int = items.size

    @SuppressLint("StringFormatInvalid")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as AppItemHolder) {
            val item = items[position];
            var str: String;
            str = item.vendor + " " + item.model;
            title.text = str;
            // A platform value of 1 picks the web label; any other value, 0 included, picks the
            // mobile label, e.g. platform 2 and version "3.1" give the mobile label followed by "
            // 3.1".
            str = (if (item.platform == 1) context.getString(R.string.application_type_web) else context.getString(R.string.application_type_mobile)) + " " + item.version;
            subtitle.text = str;

            val so = icon
            so.alpha = 1.0f
            // Holders are recycled, so both branches set icon visibility; INVISIBLE keeps the
            // icon's space so the row layout does not shift.
            if (item.id == selectedId) {
                detail.text = StringUtils.replaceAll(context.getString(R.string.app_list_item_this_app), " ", "   ");
                selectedPosition = position;
                icon.visibility = View.VISIBLE;
                icon.setOnClickListener(ActivityClickListener(2));
                val lockHolder = App.lockHolder;
                val drawableForId = ReviewUtils.getDrawableForId(AppHelper.getAppContext(), R.drawable.ic_application)!!;
                icon.setImageDrawable(drawableForId);
            } else {
                // The access string is parsed with the input pattern and written back out with the
                // output pattern before the space replacement.
                var dateTime = SecureSettings.reformatDate(item.access, DateFormats.inputFormat(), DateFormats.outputFormat());
                detail.text = StringUtils.replaceAll(dateTime, " ", "   ");
                icon.visibility = View.INVISIBLE;
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
        val h = AppItemHolder(view)
        h.title = view.findViewById(R.id.appTitle)
        h.subtitle = view.findViewById(R.id.appText)
        h.detail = view.findViewById(R.id.appExtra)
        h.icon = view.findViewById(R.id.appIcon)
        return h;
    }
    override fun leadingItems(): MutableList<*> {
        return CoroutineLauncher.createPlaceholders(selectedPosition);
    }
    override fun trailingItems(): MutableList<*> {
        return CoroutineLauncher.createPlaceholders(-1);
    }
    override fun emptyItems(): MutableList<*> {
        return EmptyLists.EMPTY
    }
    override fun isAllowed(position: Int?): Boolean {
        // Every position is refused, and together with isReorderable and onMove returning false,
        // rows cannot be dragged or moved; onRemove does nothing.
        return false;
    }
    override fun isReorderable(): Boolean {
        return false;
    }
    override fun itemSize(): Int {
        return sizePx
    }
    override fun onMove(fromPosition: Int, toPosition: Int): Boolean {
        return false;
    }
    override fun onTap(position: Int) {
        // The whole list is invalidated before the callback gets the tapped item; a position
        // outside items throws IndexOutOfBoundsException.
        notifyDataSetChanged()
        onItemClick?.invoke(items[position]);
    }
    override fun onRemove(position: Int) {
    }
}
