package app.cardlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A payment card row of the selection list; the placeholder row shows the add button instead of a card. The adapter looks the views up and assigns them. */
class PaymethodHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var cardNumberView: TextView
    lateinit var cardNumberSecondView: TextView
    lateinit var expiryView: TextView
    lateinit var logoView: ImageView
    lateinit var checkView: View
    lateinit var separatorView: View
    lateinit var placeholderView: View
}
