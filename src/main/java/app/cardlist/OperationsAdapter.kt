package app.cardlist

import adapters.AdapterClickRegistry
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.ui.ClickHandler2
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

/**
 * Paged list of the user's card operations. A header (card name and number) opens each run of
 * operations of one card; a row tap hands the operation to [onItemClick].
 */
class OperationsAdapter(
    val context: Context,
    val favorites: List<Any>,
    /** Virtual card name and colour, keyed by card number. */
    val visualInfoByNumber: Map<String?, VirtualCardVisualInfo>,
    val colors: Map<Int, CardColor>,
    val profiles: Map<Int, CardProfile>,
    val profileIds: Map<String, Int>,
    val cardsByVid: Map<String, CardListItem>
) : AdapterClickRegistry<Any, OperationHolder>(ItemDiffCallback.OPERATION_COMPARATOR) {

    var onItemClick: ((OperationItem?) -> Unit)? = null

    /** Same amount style as the single-card list: "12.5 ₽". */
    private val amountFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.operations_item, parent, false)
        val holder = OperationHolder(view)
        holder.titleView = view.findViewById(R.id.header_title)
        holder.subtitleView = view.findViewById(R.id.header_subtitle)
        holder.descriptionView = view.findViewById(R.id.description)
        holder.amountView = view.findViewById(R.id.transaction_amount)
        holder.headerLayout = view.findViewById(R.id.header)
        val click = ClickHandler2(16, this, holder)
        view.setOnClickListener(click)
        view.findViewById<View>(R.id.open_excel_button)?.setOnClickListener(click)
        return holder
    }

    override fun onBindViewHolder(holder: OperationHolder, position: Int) {
        val item = getItem(position) as OperationItem? ?: return
        val previous = if (position > 0) peek(position - 1) as OperationItem? else null
        // The header shows on the first row and wherever the card changes.
        if (previous == null || previous.number != item.number) {
            holder.headerLayout.visibility = View.VISIBLE
            holder.titleView.visibility = View.VISIBLE
            val number = SecureSettings.formatCardNumber(item.number, false)
            val name = cardName(item.number)
            if (name.isNullOrEmpty()) {
                holder.titleView.text = number
                holder.subtitleView.visibility = View.GONE
            } else {
                holder.titleView.text = name
                holder.subtitleView.visibility = View.VISIBLE
                holder.subtitleView.text = number
            }
        } else {
            holder.headerLayout.visibility = View.GONE
            holder.titleView.visibility = View.GONE
            holder.subtitleView.visibility = View.GONE
        }
        val date = SecureSettings.reformatDate(item.created, DateFormats.inputFormat(), DateFormats.outputFormat())
        holder.descriptionView.text = if (date.isEmpty()) item.description else "${item.description}\n$date"
        holder.amountView.text = "${amountFormat.format(item.amount / 100.0f)} \u20BD"
    }

    /** The favourite's name for the card, else the virtual card's name. */
    private fun cardName(number: String): String? =
        favorites.filterIsInstance<FavoriteCardItem>().firstOrNull { it.number == number }?.name
            ?: visualInfoByNumber[number]?.name
}
