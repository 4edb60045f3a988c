package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of the signed-in applications list: device, app type and version, last access, icon. */
class AppItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var detail: TextView
    lateinit var icon: ImageView
}
