package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A saved payment card row: the number in two layouts, expiry, brand icon, check mark and the clickable container. The adapter looks the views up and assigns them. */
class PaymethodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var firstPartView: TextView
    lateinit var secondPartView: TextView
    lateinit var expiryView: TextView
    lateinit var iconView: ImageView
    lateinit var checkView: ImageView
    lateinit var container: View
}
