/*
 * Shows a card's operations as a list in which only the first row carries a header with the card
 * number and an optional subtitle. onCreateViewHolder inflates operations_item, fills the
 * OperationHolder view fields and attaches the details-button handler. onBindViewHolder then
 * toggles the header by position and writes each row's description and amount. Amounts are stored
 * in hundredths and shown in roubles, with a commission prefix when the item's min and max differ.
 */
package app.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionHandler
import app.ui.ClickHandler2
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardOperationItem

class OperationsAdapter2(

    private val context: FragmentActivity, listFilled: ArrayList<CardOperationItem>,
    private val cardNumber: String, private val header: String?

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the caller's list object, not a copy.
     */
    val items = listFilled
    var listener: ActionHandler? = null
    /**
     * Locale.US symbols make the decimal separator a dot. "#.##" keeps at most two fraction digits
     * and drops trailing zeros, so 123.45 stays "123.45" and 150.0 becomes "150".
     */
    private val amountFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.operations_item, parent, false)
        val holder = OperationHolder(view)
        holder.titleView = view.findViewById(R.id.header_title)
        holder.subtitleView = view.findViewById(R.id.header_subtitle)
        holder.descriptionView = view.findViewById(R.id.description)
        holder.amountView = view.findViewById(R.id.transaction_amount)

        val detailsButton = view.findViewById<TextView>(R.id.open_excel_button)
        holder.headerLayout = view.findViewById(R.id.header)

        // Bound once at creation with this adapter and holder, so no item is captured here.
        detailsButton.setOnClickListener(ClickHandler2(9, this, holder))

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var holder = holder
        // Every holder comes from onCreateViewHolder as an OperationHolder, so this cast holds.
        holder = holder as OperationHolder

        val headerLayout = holder.headerLayout
        val subtitleView = holder.subtitleView
        val titleView = holder.titleView

        // Rows after the first hide the header explicitly, because a holder recycled from position
        // 0 would otherwise keep it visible.
        if (position > 0) {
            headerLayout.visibility = View.GONE
            titleView.visibility = View.GONE
            subtitleView.visibility = View.GONE
        } else {
            headerLayout.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE
            titleView.text = cardNumber

            // A null or empty header hides the subtitle, leaving only the card number line.
            if (header == null || header.isEmpty()) {
                subtitleView.visibility = View.GONE
            } else {
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = header
            }
        }

        val description = items[position].description

        holder.descriptionView.text = description

        // min is divided by 100, so min = 12345 gives "123.45 ₽" and min = 15000 gives "150 ₽".
        val doubleAmountString = "${amountFormat.format(items[position].min / 100.0f)} \u20BD"

        // If min equals max, the plain amount is shown. Otherwise the including_commission text
        // comes first, so min 10000 and max 10500 shows that text followed by "100 ₽".
        holder.amountView.text = if (items[position].min == items[position].max) {
            doubleAmountString
        } else {
            "${context.getString(R.string.including_commission)} $doubleAmountString"
        }

    }

}
