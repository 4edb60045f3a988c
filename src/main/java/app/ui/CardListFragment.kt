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
import ru.cyvezo.transport.api.models.feedback.FeedbackCardItem as CardItem

@AndroidEntryPoint
class CardListFragment(private val cardList: List<CardItem>, style: Int) : BaseCardListFragment(style, false) {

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

        // A tapped row passes its card number on to callback (MultiActionCallback kind 5).
        adapter.feedbackActions = MultiActionCallback(this, 5)

        statusText?.let { showStatus(rootView, it) }
        return rootView
    }

    // ───── status mode: the same sheet shows the progress of a send instead of the card list

    /** Called when the status sheet is to be closed. */
    interface Callback {
        fun onHide()
    }

    private var statusText: String? = null
    private var statusSubtitle: String? = null
    private var statusCallback: Callback? = null

    /** A status sheet: [text] with a progress indicator, [height] as for the card list. */
    constructor(text: String, subtitle: String?, height: Int, callback: Callback) : this(emptyList(), height) {
        statusText = text
        statusSubtitle = subtitle
        statusCallback = callback
    }

    private fun showStatus(rootView: View, text: String) {
        rootView.findViewById<View>(R.id.cardList).visibility = View.GONE
        state(text, false, true, rootView)
    }

    /** Shows [text]; [pending] shows the progress indicator, [success] the done mark. */
    fun state(text: String?, success: Boolean, pending: Boolean) {
        statusText = text ?: statusText
        view?.let { state(text, success, pending, it) }
    }

    private fun state(text: String?, success: Boolean, pending: Boolean, rootView: View) {
        val header = rootView.findViewById<TextView>(R.id.headerText)
        if (text != null) header.text = text
        rootView.findViewById<TextView>(R.id.scrollView).text = statusSubtitle ?: ""
        rootView.findViewById<View>(R.id.statusProgress).visibility = if (pending) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.statusDone).visibility = if (success) View.VISIBLE else View.GONE
    }

    /** Closes the sheet through its callback (or directly without one). */
    fun hide() {
        val callback = statusCallback
        if (callback != null) callback.onHide() else if (isAdded) dismissAllowingStateLoss()
    }
}
