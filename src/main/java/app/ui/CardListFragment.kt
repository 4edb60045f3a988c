package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.FeedbackCardAdapter
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.R

@AndroidEntryPoint
class CardListFragment(private val cardList: List<CardItem>, style: Int) : BottomSheetBaseDialogFragment(style, false) {

    var callback: SelectionCallback? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FeedbackCardAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View = inflater.inflate(R.layout.card_card_list, container, false)

        setRoot(rootView.findViewById(R.id.scrollView))

        val headerText = rootView.findViewById<TextView>(R.id.headerText)
        // The header text comes from close_card_hint, replacing whatever the layout sets.
        headerText.text = resources.getString(R.string.close_card_hint)

        // The adapter shows exactly the list passed to the constructor. An empty list gives an
        // empty sheet.
        adapter = FeedbackCardAdapter(cardList)
        recyclerView = rootView.findViewById(R.id.cardList)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // This handler returns true for every action and does nothing else. callback is never
        // invoked in this class.
        adapter.feedbackActions = object : MultiActionCallback {
            override fun handleFragmentAction(v: View, action: Int): Boolean {
                return true
            }
        }

        return rootView
    }
}
