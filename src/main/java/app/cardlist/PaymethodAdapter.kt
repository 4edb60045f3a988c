/*
 * Lists payment methods as rows with a grouped card number, expiry, card-type icon and a check on
 * the selected one. As a PaymethodSource, it takes leading items from
 * CoroutineLauncher.listForGroup(groupId) and trailing items from group -1. It reports displayMode
 * as the item size and refuses moves, removals, reordering and isAllowed. saveSelectedMethod
 * stores the chosen id in the region's preferences, then updates selectedId and redraws, so the
 * check follows the saved choice.
 */
package app.cardlist

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import androidx.core.content.ContextCompat as ColorCompat
import app.core.AppHelper
import a.CoroutineLauncher
import app.main.ActivityClickListener
import app.review.ReviewUtils
import app.selection.PaymethodSource
import app.ui.ActionHandler
import java.util.regex.Pattern
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.utils.SettingsKeys

class PaymethodAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaymethodSource {
    /**
     * Binding casts every entry to PaymethodItem, so entries of any other type would throw
     * ClassCastException.
     */
    var items: List<Any> = ArrayList<Any>()
    /**
     * Binding any row before this is set throws UninitializedPropertyAccessException. An empty id
     * marks no row as selected.
     */
    lateinit var selectedId: String
    var groupId: Int = 0
    var displayMode: Int = 0
    var onItemSelectedListener: ActionHandler? = null

    override fun trailingItems(): List<Any?> {
        return CoroutineLauncher.listForGroup(-1)
    }

    override fun emptyItems(): List<Any?> {
        return emptyList()
    }

    override fun leadingItems(): List<Any?> {
        return CoroutineLauncher.listForGroup(groupId)
    }

    override fun itemSize(): Int = displayMode

    override fun isAllowed(integer: Int?): Boolean {
        return false
    }

    override fun onMove(fromPosition: Int, toPosition: Int) = false

    override fun onRemove(i: Int) {}

    fun saveSelectedMethod(paymethodId: String) {
        // Mode 0 is private. commit writes synchronously, so the id is stored before the field
        // changes and the rows redraw.
        val edit: SharedPreferences.Editor =
            AppHelper.getAppContext().getSharedPreferences(
                SettingsKeys.getRegionalSettingsGroupName(
                    SecureSettings.getRegionGroup()),
                0).edit()
        edit.putString("paymethod", paymethodId)
        edit.commit()
        selectedId = paymethodId
        notifyDataSetChanged()
    }

    /**
     * Redraws and hands the tapped item to the listener; selectedId is left unchanged.
     */
    override fun onTap(i: Int) {
        notifyDataSetChanged()
        onItemSelectedListener?.invoke(this.items[i])
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = holder as PaymethodViewHolder
        val item = this.items[i] as PaymethodItem
        var name = (this.items[i] as PaymethodItem).name!!
        // Widen the masked part until the number is 16 characters long
        while (name.length < 16 && name.contains("*")) {
            name = name.replace("*", "**")
        }
        // Split the number into groups of four characters
        val pattern = Pattern.compile("....")
        val groupedName = pattern.matcher(name).replaceAll("$0 ")
        val firstPartView = viewHolder.firstPartView
        firstPartView.text = groupedName
        val secondPattern = Pattern.compile("....")
        val secondGroupedName = secondPattern.matcher(name).replaceAll("$0 ")
        val secondPartView = viewHolder.secondPartView
        secondPartView.text = secondGroupedName
        val expdate = item.expdate!!
        val container = viewHolder.container
        val expiryView = viewHolder.expiryView
        // expdate !! throws if it is null, and an empty string counts as no expiry. With an
        // expiry, the first number view and the date are shown. Without one, the second number
        // view is shown and the expiry space is kept blank.
        if (expdate.length > 0) {
            expiryView.text = SecureSettings.reformatDate(
                item.expdate, DateFormats.serverFormat(), DateFormats.displayFormat()
            )
            container.setOnClickListener(PaymethodClickListener(this, item, 0))
            expiryView.setTextColor(ColorCompat.getColor(AppHelper.getAppContext(), R.color.tittle))
            expiryView.visibility = View.VISIBLE
            firstPartView.visibility = View.VISIBLE
            secondPartView.visibility = View.GONE
        } else {
            expiryView.text = ""
            expiryView.visibility = View.INVISIBLE
            firstPartView.visibility = View.INVISIBLE
            secondPartView.visibility = View.VISIBLE
            container.setOnClickListener(PaymethodClickListener(this, item, 1))
        }
        // The result is used as a drawable id, with 0 meaning no icon. A failed drawable lookup
        // also leaves the icon invisible.
        val cardType = SecureSettings.detectCardType(item.name)
        val iconView = viewHolder.iconView
        if (cardType != 0) {
            try {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(
                    ReviewUtils.getDrawableForId(AppHelper.getAppContext(), cardType)
                )
            } catch (e: Exception) {
                iconView.visibility = View.INVISIBLE
            }
        } else {
            iconView.visibility = View.INVISIBLE
        }
        val checkView = viewHolder.checkView
        // A row is marked only when selectedId is non-empty and equals its id. The container's
        // listener is assigned here on every path, so this is the one its taps reach:
        // ActivityClickListener(2) for the selected row, and PaymethodClickListener with code 2
        // for the rest.
        if (this.selectedId.length > 0 && item.id == this.selectedId) {
            checkView.visibility = View.VISIBLE
            val drawable = ReviewUtils.getDrawableForId(AppHelper.getAppContext(), R.drawable.ic_check)!!
            checkView.setImageDrawable(drawable)
            container.setOnClickListener(ActivityClickListener(2))
            checkView.setOnClickListener(ActivityClickListener(2))
        } else {
            checkView.visibility = View.INVISIBLE
            checkView.setOnClickListener(ActivityClickListener(2))
            container.setOnClickListener(PaymethodClickListener(this, item, 2))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_payment_item, viewGroup, false)
        val viewHolder = PaymethodViewHolder(view)
        viewHolder.firstPartView = view.findViewById<TextView>(R.id.first_part)
        viewHolder.secondPartView = view.findViewById<TextView>(R.id.second_part)
        viewHolder.expiryView = view.findViewById<TextView>(R.id.expiry)
        viewHolder.iconView = view.findViewById<ImageView>(R.id.paymethod_icon)
        viewHolder.checkView = view.findViewById<ImageView>(R.id.check)
        viewHolder.container = view.findViewById<FrameLayout>(R.id.paymethod_container)
        return viewHolder
    }

    override fun isReorderable(): Boolean {
        return false
    }
}
