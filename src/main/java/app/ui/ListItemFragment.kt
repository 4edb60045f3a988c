/*
 * Shows a list of items in a vertical RecyclerView through a CardSelectorAdapter, and routes
 * selections to a MultiActionCallback for this fragment.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.CardSelectorAdapter
import ru.cyvezo.transport.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ListItemFragment(items: ArrayList<Any>) : Fragment() {
    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this(ArrayList())

    private lateinit var recyclerView: RecyclerView // Объявление RecyclerView
    private lateinit var adapter: CardSelectorAdapter
    /**
     * Set only by the constructor, so a fragment rebuilt through the no-argument constructor shows
     * an empty list.
     */
    private val items = items

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View = inflater.inflate(R.layout.card_selector_list, container, false)
        // A new adapter, and below it a new selection listener, is created each time the view is
        // built, over the same items list.
        adapter = CardSelectorAdapter(3, requireContext(), items)
        recyclerView = rootView.findViewById(R.id.cardSelectorView) // Инициализация RecyclerView

        recyclerView.layoutManager = LinearLayoutManager(requireContext()) // Установка LayoutManager
        recyclerView.adapter = adapter // Установка адаптера

        adapter.selectionListener = MultiActionCallback(this, 17)

        setHasOptionsMenu(true)

        return rootView
    }
}
