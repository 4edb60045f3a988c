/*
 * Adds a ListItemFragment for the given sectors to the CardWidgetConfigureActivity content area
 * and keeps it in dialogFragment. It enables the up arrow and sets the toolbar to the widget title
 * plus the card number passed through SecureSettings.abbreviateText.
 */
package app.main

import ru.cyvezo.transport.R
import app.analytics2.SecureSettings
import app.ui.ListItemFragment
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity

class SectorListSetup(private val activity: CardWidgetConfigureActivity, private val sectors: ArrayList<*>) {
    fun invoke() {
        try {
            // The fragment gets its own ArrayList copy of sectors, so later changes to the
            // caller's list do not reach it.
            val f = ListItemFragment(ArrayList<Any>(sectors))
            activity.dialogFragment = f
            activity.getSupportFragmentManager().beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_in_left,
                    R.anim.slide_in_right
                )
                add(R.id.content, f, "sector_list_fragment")
            }.commit()
            if (activity.getSupportActionBar() != null) activity.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
            val titleTop = activity.getString(R.string.add_card_widget_title)
            activity.setToolbarTitles(
                titleTop,
                SecureSettings.abbreviateText(activity.cardNumber, false)
            )
        } catch (e: Exception) {
        }
    }
}
