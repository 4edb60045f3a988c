/*
 * Shows a list of regions in a bottom sheet with one position preselected, and passes a picked
 * region to viewState before closing. If viewState is null when a pick happens, the pick is
 * dropped and the sheet still closes.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.SelectionAdapter2
import ru.cyvezo.transport.R

class RegionBottomSheetFragment(
    val regions: List<Any>,
    val selectedPosition: Int,
    style: Int
) : BottomSheetBaseDialogFragment(style, false) {

    lateinit var recyclerView: RecyclerView
    internal lateinit var adapter: SelectionAdapter2
    /** Receives the picked region. */
    var viewState: ((Any?) -> Any?)? = null

    override fun onCreateView(
        layoutView: LayoutInflater,
        container: ViewGroup?,
        dialogState: Bundle?
    ): View {
        // The view returned by the superclass is not used; this layout replaces it.
        super.onCreateView(layoutView, container, dialogState)
        val view = layoutView.inflate(R.layout.fragment_region_bottom_sheet, container, false)
        this@RegionBottomSheetFragment.root = view.findViewById(R.id.bottom_sheet)
        // The adapter is rebuilt from the constructor's list and position each time the view is
        // created, so earlier picks are not carried over.
        adapter = SelectionAdapter2(regions, selectedPosition, 2)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Picking a region hands it to viewState, then closes the sheet.
        adapter.callback = { item: Any? -> viewState?.invoke(item); dismiss() }
        return view
    }

    companion object {
        const val TAG: String = "RegionBottomSheetDialogFragment"
    }
}
