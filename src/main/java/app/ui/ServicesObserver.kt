/*
 * A LiveData observer for ServiceDetailFragment whose role depends on kind. Kind 1 builds the
 * service grid, and kind 0 refreshes cards or home on the host NewMainActivity. Any other kind
 * shows the exception from a non-null CardActionEvent, and a null event is ignored.
 */
package app.ui

import androidx.lifecycle.Observer
import app.cardlist.ServiceAdapter
import app.events.CardActionEvent
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.service.ServiceItem

class ServicesObserver(private val fragment: ServiceDetailFragment, private val kind: Int) :
        Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            1 -> {
                ((o as List<ServiceItem>?) ?: emptyList()).let { servicesItems ->
                    val adapter = ServiceAdapter(servicesItems)
                    // A null service list becomes an empty adapter. Each emission replaces the
                    // adapter, which is both stored on the fragment and attached to the grid.
                    fragment.adapter = adapter
                    fragment.gridView.adapter = adapter
                    // A new click handler is attached to every rebuilt adapter.
                    adapter.onItemClickListener = ActionHandler(fragment, 10)
                }
            }
            // Kind 0 needs a non-null Boolean: true refreshes cards, false refreshes home.
            0 -> {
                (o as Boolean).let {
                    if (it) {
                        (fragment.activity as NewMainActivity).refreshCards()
                    } else {
                        (fragment.activity as NewMainActivity).refreshHome()
                    }
                }
            }
            else -> {
                (o as CardActionEvent?)?.let { cardActionEvent ->
                    (fragment.requireActivity() as NewMainActivity).showError(cardActionEvent.exception)
                }
            }
        }

    }

}
