/*
 * Lists payment methods in a bottom sheet, with the entry at selectedIndex handed to
 * SelectionAdapter2 as the selected one. The list and the index come in through the constructor,
 * and the base class receives n and false. The adapter's callback is a PaymethodSheetListener
 * built with this fragment and type 0, while selectionListener is a public field that this class
 * never reads.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.SelectionAdapter2
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import java.util.ArrayList

@AndroidEntryPoint
class PaymethodsBottomSheetFragment(
    private val paymethods: ArrayList<PaymethodItem?>,
    private val selectedIndex: Int,
    n: Int
) : BottomSheetBaseDialogFragment(n, false) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SelectionAdapter2
    var selectionListener: PaymethodSheetListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.bottom_sheet_paymethods, container, false)
        root = rootView.findViewById(R.id.root)
        // The element type allows null entries in paymethods, and the adapter receives the list
        // exactly as passed.
        adapter = SelectionAdapter2(selectedIndex, paymethods)
        val rv = rootView.findViewById<RecyclerView>(R.id.rv)

        recyclerView = rv
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        adapter.callback = PaymethodSheetListener(this, 0)
        // The full refresh runs after the callback is set, so the rows are bound again with the
        // listener in place.
        adapter.notifyDataSetChanged()
        return rootView
    }

    companion object {
        const val TAG = "PaymethodsBottomSheetDialogFragment"
    }
}
