/*
 * Shows the given cities in a bottom sheet list; tapping a row closes the sheet and passes the
 * chosen CityItem to cityCallback. The list is wired in onCreateView. cityCallback is read at tap
 * time, so it can be assigned any time before the user picks a row.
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

class CityBottomSheet(val cities: List<CityItem>, val searchable: Int, theme: Int) : BottomSheetBaseDialogFragment(theme, false) {

    lateinit var recyclerView: RecyclerView
    /**
     * Optional; when null, a selection only dismisses the sheet.
     */
    var cityCallback:((CityItem)->Any?)? = null
    internal lateinit var adapter: SelectionAdapter2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater,container,savedInstanceState)
        val view = inflater.inflate(R.layout.city_fragment_bottom_list_dialog, container, false)
        try {
            root = view.findViewById(R.id.container)
            adapter = SelectionAdapter2(cities,searchable,0)
            recyclerView = view.findViewById(R.id.list)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
            // The adapter reports items as Any, so the cast to CityItem relies on the adapter
            // holding only the cities passed to this sheet.
            adapter.callback = {item: Any ->
                dismiss()
                cityCallback?.let { it(item as CityItem) }
            }
            adapter.notifyDataSetChanged()
        }catch (e: Exception){

        }
        return view
    }

    companion object {
        const val TAG = "CityBottomSheetDialogFragment"
    }
}
