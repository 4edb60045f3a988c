/*
 * Card picker used by the widget and shortcut configuration activities. It fills a RecyclerView
 * from the host's vidList through CardSelectorAdapter. When a card is tapped, it passes that
 * card's vid back through the host's vidSelected. Setup and click handling both cast the activity
 * to one of those two classes, so the fragment must be hosted by one of them.
 */
package app.ui

import widget.WidgetCardInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.CardSelectorAdapter
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity
import ru.cyvezo.transport.api.models.card.CardListItem

@AndroidEntryPoint
class CardWidgetSelectFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: CardSelectorAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_card_select_widget, container, false)

        // Инициализация адаптера
        if (activity is CardWidgetShortcutConfigureActivity) {
            // The list source depends on the host: a shortcut configure activity supplies its own
            // vidList, and any other host is cast to CardWidgetConfigureActivity.
            adapter = CardSelectorAdapter(
                2,
                requireContext(),
                (activity as CardWidgetShortcutConfigureActivity).vidList
            )
        } else {
            adapter = CardSelectorAdapter(
                2,
                requireContext(),
                (activity as CardWidgetConfigureActivity).vidList
            )
        }
        recyclerView = view.findViewById(R.id.card_select_list)

        // Настройка RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Установка слушателя кликов
        adapter.selectionListener = { clickedCard: Any? -> onCardClicked(clickedCard as WidgetCardInfo?) } as (String) -> Unit

        // This registers the fragment for options-menu callbacks from its host.
        setHasOptionsMenu(true)
        return view
    }

    private fun onCardClicked(card: WidgetCardInfo?) {
        // The selected item must be non-null, because the !! throws otherwise; only its vid is
        // sent to the host.
        val id = card!!.vid
        if (activity is CardWidgetShortcutConfigureActivity) {
            val activity = activity as CardWidgetShortcutConfigureActivity?
            activity!!.vidSelected(id)
        } else {
            val activity = activity as CardWidgetConfigureActivity?
            activity!!.vidSelected(id)
        }
    }

    /** Shows this list over the host activity's content (as a dialog's show would). */
    fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        // Attaches the fragment to the activity's root content view instead of a dialog window;
        // commit schedules the transaction rather than running it at once.
        manager.beginTransaction().add(android.R.id.content, this, tag).commit()
    }
}
