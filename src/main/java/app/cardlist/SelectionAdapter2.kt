/*
 * One adapter serves three single-choice lists: map items, payment methods and regions. The list
 * kind is fixed by the viewType field at construction, and that field, not RecyclerView's viewType
 * argument, picks both the layout and the binding. So every row in one adapter instance looks
 * alike. The check mark marks the chosen entry, matched by item id for maps and regions but by row
 * position for payment methods. A null payment entry stands for an "add" row.
 */
package app.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.markers.LazyMarker
import app.review.ReviewUtils
import app.ui.ClickHandler2
import java.util.regex.Pattern
import ru.cyvezo.transport.App
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem

class SelectionAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    val items: List<Any?>
    private val selectedId: Int
    private val viewType: Int
    var callback: LazyMarker? = null

    /**
     * This constructor is for map or region lists. Any viewType other than 0 or 1 is bound as a
     * region list, and selected is an item id.
     */
    constructor(data: List<Any>, selected: Int, viewType: Int) : super() {

        this.viewType = viewType
        when (viewType) {
            VIEW_TYPE_REGION_ITEM -> {
                items = data
                selectedId = selected
            }
            else -> {
                items = data
                selectedId = selected
            }
        }

    }

    /**
     * This constructor is for payment methods. Here selected is a row index, and null entries
     * become the add-card row.
     */
    constructor(selected: Int, data: ArrayList<PaymethodItem?>) : super() {

        this.viewType = VIEW_TYPE_PAYMETHOD_ITEM
        items = data
        selectedId = selected

    }

    /**
     * Every branch returns items.size.
     */
    override fun getItemCount(): Int {
       return when (viewType) {
            VIEW_TYPE_MAP_ITEM -> items.size
            VIEW_TYPE_PAYMETHOD_ITEM -> (items as ArrayList<*>).size
            else -> items.size
        }

    }

    /**
     * The viewType parameter is not read here; this.viewType decides the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)

        when (this.viewType) {
            VIEW_TYPE_MAP_ITEM -> {
                val view = inflater.inflate(R.layout.map_cell_layout, parent, false)
                val mapViewHolder = MapHolder(view)
                mapViewHolder.nameView = view.findViewById(R.id.name)
                mapViewHolder.checkView = view.findViewById(R.id.check)
                // Map rows get their click handler once, with this adapter and the holder.
                view.setOnClickListener(ClickHandler2(10, this, mapViewHolder))
                holder = mapViewHolder
            }

            VIEW_TYPE_PAYMETHOD_ITEM -> {
                val view = inflater.inflate(R.layout.paymethod_cell_layout, parent, false)
                val paymethodViewHolder = PaymethodHolder(view)
                paymethodViewHolder.cardNumberView = view.findViewById(R.id.paycard_number_text_view)
                paymethodViewHolder.cardNumberSecondView = view.findViewById(R.id.paycard_number_second_text_view)
                paymethodViewHolder.expiryView = view.findViewById(R.id.paycard_expires_text_view)
                paymethodViewHolder.logoView = view.findViewById(R.id.paycard_logo_image_view)
                paymethodViewHolder.checkView = view.findViewById(R.id.paycard_check)
                paymethodViewHolder.separatorView = view.findViewById(R.id.paycard_divider)
                paymethodViewHolder.placeholderView = view.findViewById(R.id.add_button)
                view.setOnClickListener(ClickHandler2(17, this, paymethodViewHolder))
                holder = paymethodViewHolder
            }

            else -> {
                val view = inflater.inflate(R.layout.region_cell_layout, parent, false)
                // The holder keeps this adapter, which the region bind reads back as
                // categoryHolder.adapter.
                holder = CategoryViewHolder(this, view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val selected = selectedId
        val items = items

        when (viewType) {
            VIEW_TYPE_MAP_ITEM -> {
                val mapHolder = holder as MapHolder
                // The check mark shows only when this item's id equals selectedId.
                val currentListItem: MapListItem = items.get(position) as MapListItem
                val stringName = currentListItem.name
                mapHolder.nameView.text = stringName

                var visibility = View.INVISIBLE

                if (currentListItem.id == selected) {
                    visibility = View.VISIBLE
                }

                mapHolder.checkView.visibility = visibility
            }

            VIEW_TYPE_PAYMETHOD_ITEM -> {

                val paymethodHolder = holder as PaymethodHolder

                val items = items as ArrayList<PaymethodItem?>

                val currentItem = items[position]
                // This is the last index, so the divider is hidden only under the final row.
                val itemCount = items.size - 1

                val divider = paymethodHolder.separatorView

                if (position == itemCount) {
                    divider.visibility = View.GONE
                } else {
                    divider.visibility = View.VISIBLE
                }

                val checkView = paymethodHolder.checkView

                // Selection is compared with the row position here, unlike the id match used for
                // the other lists.
                if (selected == position) {
                    checkView.visibility = View.VISIBLE
                } else {
                    checkView.visibility = View.INVISIBLE
                }

                val addButton = paymethodHolder.placeholderView
                val logoView = paymethodHolder.logoView
                val cardNumberView = paymethodHolder.cardNumberView
                val cardNumberSecondView = paymethodHolder.cardNumberSecondView
                val expiresView = paymethodHolder.expiryView

                // A non-null item is a saved card; null falls through to the add-row branch.
                if (currentItem != null) {

                    cardNumberView.visibility = View.VISIBLE
                    expiresView.visibility = View.VISIBLE

                    addButton.visibility = View.GONE
                    // The !! operators throw if the item or its name is null.
                    var cardNumberString: String = items[position]!!.name!!

                    // widen the mask until the number has 16 characters
                    while (cardNumberString.length < 16 && cardNumberString.contains("*")) {
                        // Each pass doubles every star, e.g. "1234*5678" (9 chars) becomes
                        // "1234**5678" (10), then "1234****5678" (12), then "1234********5678"
                        // (16). "12**5678" (8) passes 10 and 14 and ends at 22 characters. A name
                        // with no star is left unchanged.
                        cardNumberString = cardNumberString.replace("*", "**")
                    }

                    // "...." matches four characters, and "$0 " appends a space after each group.
                    // So "1234********5678" becomes "1234 **** **** 5678 " with a trailing space,
                    // and a tail shorter than four characters gets no space.
                    var pattern = Pattern.compile("....")
                    var matcher = pattern.matcher(cardNumberString)

                    cardNumberView.text = matcher.replaceAll("$0 ")

                    // The second number view gets the same grouped text; the expiry check below
                    // decides which of the two is visible.
                    pattern = Pattern.compile("....")
                    matcher = pattern.matcher(cardNumberString)

                    cardNumberSecondView.text = matcher.replaceAll("$0 ")

                    // With an expiry, the first number view and the reformatted expiry show.
                    // Without one, only the second number view shows. A null expdate throws here.
                    if (currentItem.expdate!!.isNotEmpty()) {
                        expiresView.text = SecureSettings.reformatDate(currentItem.expdate,
                                DateFormats.expInputFormat(), DateFormats.expOutputFormat())
                        expiresView.visibility = View.VISIBLE
                        cardNumberView.visibility = View.VISIBLE
                        cardNumberSecondView.visibility = View.GONE
                    } else {
                        expiresView.text = ""
                        expiresView.visibility = View.INVISIBLE
                        cardNumberView.visibility = View.INVISIBLE
                        cardNumberSecondView.visibility = View.VISIBLE
                    }

                    // 0 means no type was detected and hides the logo. Any other value is passed
                    // straight to getDrawableForId.
                    val cardType = SecureSettings.detectCardType(currentItem.name)

                    if (cardType != 0) {
                        logoView.visibility = View.VISIBLE

                        logoView.setImageDrawable(ReviewUtils
                                .getDrawableForId(App.getAppContext(), cardType))
                    } else {
                        logoView.visibility = View.INVISIBLE
                    }

                } else {
                    // In the add row the number and expiry views are hidden and the logo shows
                    // ic_add.
                    cardNumberView.visibility = View.INVISIBLE
                    expiresView.visibility = View.INVISIBLE

                    addButton.visibility = View.VISIBLE
                    logoView.visibility = View.VISIBLE

                    logoView.setImageDrawable(ReviewUtils
                            .getDrawableForId(App.getAppContext(), R.drawable.ic_add))
                }
            }

            else -> {
                val categoryHolder = holder as CategoryViewHolder
                val currentListItem: RegionItem = items[position] as RegionItem

                categoryHolder.titleView.text = currentListItem.name

                // This is the adapter the holder was created with, so its items are this list.
                val scrollViewAdapter: SelectionAdapter2 = categoryHolder.adapter
                val scrollViewAdapterItems = scrollViewAdapter.items

                // The loop scans backwards for the last region whose id is in
                // BuildConfig.CARD_TYPE_CODES, and the result stays -1 if none match. The scan
                // runs again on every bind.
                var stripPosition = -1
                for (i in scrollViewAdapterItems.indices.reversed()) {
                    val listItem: RegionItem = scrollViewAdapterItems[i] as RegionItem
                    val cardTypes = BuildConfig.CARD_TYPE_CODES

                    if (cardTypes.contains(listItem.id)) {
                        stripPosition = i
                        break
                    }
                }

                val divider = categoryHolder.divider

                // Only the row at stripPosition gets a 3 px divider, and only if it is not the
                // last row; all other rows get 1 px. With four regions where rows 1 and 2 match,
                // row 2 gets the thick divider.
                if (stripPosition == position && stripPosition != scrollViewAdapter.items.lastIndex) {
                    val params = divider.layoutParams as ViewGroup.LayoutParams
                    params.height = 3

                    divider.layoutParams = params
                } else {
                    val params = divider.layoutParams as ViewGroup.LayoutParams
                    params.height = 1

                    divider.layoutParams = params
                }

                var visibility = View.INVISIBLE

                // As for maps, the icon marks the row whose id equals selectedId.
                if (currentListItem.id == selected) {
                    visibility = View.VISIBLE
                }

                categoryHolder.iconView.visibility = visibility
            }
        }
    }

    companion object {
        /**
         * These constants are compared only with the stored viewType field.
         */
        private const val VIEW_TYPE_MAP_ITEM = 0
        private const val VIEW_TYPE_PAYMETHOD_ITEM = 1
        private const val VIEW_TYPE_REGION_ITEM = 2
    }

}
