/*
 * Adds a new CardWidgetSelectFragment to the CardWidgetConfigureActivity content area and keeps it
 * in sectorAdapter. It then hides the up arrow and sets the open title with the current subtitle,
 * swallowing any exception.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.CardWidgetSelectFragment
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity

class CardListFragmentSetup(private val activity: CardWidgetConfigureActivity, private val forward: Boolean) {
    fun invoke() {
        try {
            val f = CardWidgetSelectFragment()
            activity.sectorAdapter = f
            activity.getSupportFragmentManager().beginTransaction().apply {
                // The enter animation always slides in from the right; the exit is slide_out_left
                // when forward is true, otherwise slide_in_right again.
                setCustomAnimations(
                    R.anim.slide_in_right,
                    if (forward) R.anim.slide_out_left
                    else R.anim.slide_in_right
                )
                add(R.id.content, f, "card_list_fragment")
            }.commit()
            if (activity.getSupportActionBar() != null) activity.getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)
            val openTitle = activity.getString(R.string.add_card_on_widget_open)
            activity.setToolbarTitles(openTitle, activity.subtitle)
        } catch (e: Exception) {
        }
    }
}
