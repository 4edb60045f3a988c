/*
 * Opens notification settings over the fast-pay host by first hiding news icons on the card list,
 * if one exists, and opening the page for pageType. It then adds a NotificationsSettingsFragment
 * and shows navigation with a matching toolbar title.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.NotificationsSettingsFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal fun FastPayHostFragment.editNotificationsFlow() {
    try {
        cardsListFragment?.hideNewsIcons()
    } catch (e: Exception) {
    }
    openScreenById(pageType)
    qrFragment = NotificationsSettingsFragment()
    childFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
        // Using add instead of replace leaves the current fragment in the container beneath the
        // new one.
        add(R.id.content_fragment_container, qrFragment!!, "edit_notifications_fragment")
        commit()
    }
    setNavVisible(true)
    with (activity as NewMainActivity) {
        NewMainActivity.configureToolbar(8, this@editNotificationsFlow.getString(R.string.action_edit_notifications), null, this, false)
    }
}
