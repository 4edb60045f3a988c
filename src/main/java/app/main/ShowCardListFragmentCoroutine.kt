/*
 * Replaces the activity's content container with a new card selection fragment using a fade
 * animation, hides the up arrow and sets the toolbar title and subtitle; any exception is
 * swallowed.
 */
package app.main

import app.ui.CardWidgetSelectFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity

fun showCardListFragment(activity: CardWidgetShortcutConfigureActivity) {
    try {
        activity.cardSelection = CardWidgetSelectFragment()
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.screen_hold)
        // The new fragment is stored in cardSelection first, so the replace uses that same
        // instance under the tag card_list_fragment.
        transaction.replace(R.id.content_fragment_container, activity.cardSelection!!, "card_list_fragment")
        transaction.commit()
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        activity.updateToolbar(
            activity.getString(R.string.card_list_title_phone_2),
            activity.defaultSubtitle
        )
    } catch (e: Exception) {
    }
}
