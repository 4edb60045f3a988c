/*
 * Feeds ServiceItem rows to an AdapterView, reusing the convert view when one is passed. Each row
 * shows the name and an icon looked up by name through the svg_icons array. A row is drawn at half
 * opacity when its url is null or empty. Taps go to a ClickHandler2 with code 20, this adapter and
 * the item.
 */
package app.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.ui.ActionHandler
import app.ui.ClickHandler2
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.service.ServiceItem

class ServiceAdapter(val services: List<ServiceItem>) : BaseAdapter() {
    var onItemClickListener: ActionHandler? = null

    override fun getCount(): Int {
        return services.size
    }

    override fun getItem(i: Int): Any {
        return services[i]
    }

    override fun getItemId(i: Int): Long {
        return 0L
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        var view = view
        if (view == null) {
            // viewGroup !! throws if neither a parent nor a convert view is given.
            view = LayoutInflater.from(viewGroup!!.context).inflate(R.layout.row_service_item, viewGroup, false)
        }
        val serviceItem = services[i]
        val url = serviceItem.url
        // Both alpha branches are needed, because a reused view keeps the previous row's alpha.
        if (url == null || url.length == 0) {
            view.alpha = 0.5f
        } else {
            view.alpha = 1.0f
        }
        (view.findViewById<TextView>(R.id.service_title)).text = serviceItem.name
        try {
            // An icon index outside the array, or any other failure, falls back to ic_info, as
            // does a drawable id of 0.
            val iconName = AppHelper.getAppContext().resources.getStringArray(R.array.svg_icons)[serviceItem.icon]
            val drawableId = SecureSettings.getDrawableId(6, iconName, null, false)
            if (drawableId == 0) {
                (view.findViewById<ImageView>(R.id.service_icon)).setImageResource(R.drawable.ic_info)
            } else {
                (view.findViewById<ImageView>(R.id.service_icon)).setImageResource(drawableId)
            }
        } catch (e: Exception) {
            (view.findViewById<ImageView>(R.id.service_icon)).setImageResource(R.drawable.ic_info)
        }
        view.setOnClickListener(ClickHandler2(20, this, serviceItem))
        return view
    }
}
