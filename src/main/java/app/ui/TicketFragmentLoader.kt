/*
 * Replaces the owner's content container with a WebPageFragment for the given ticket and switches
 * the NewMainActivity toolbar to the ticket title. Any exception is only logged.
 */
package app.ui

import android.util.Log
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

class TicketFragmentLoader(
    val owner: MainNavigationFragment,
    val ticketId: String
) {

    suspend fun load() {
        try {
            owner.clearCurrentFragment()
            val fragment = WebPageFragment(ticketId)
            // Stored on the owner before the transaction, which reads it back with !!.
            owner.ticketFragment = fragment
            val fm = owner.childFragmentManager
            var ft = androidx.fragment.app.a_2(fm)
            var exit = R.anim.screen_hold
            var popEnter = R.anim.screen_enter_right
            var enter = popEnter
            ft.e(enter, exit)
            ft.d(R.id.content_fragment_container, owner.ticketFragment!!, "ticket_fragment")
            ft.h()
            (owner.getActivity() as NewMainActivity).setHomeUpEnabled(false)
            (owner.getActivity() as NewMainActivity).updateToolbar(owner.getString(R.string.title_ticket), false, null, false)
            (owner.getActivity() as NewMainActivity).refreshHome()
            val mainActivity = owner.getActivity() as NewMainActivity
            // Only when the flag is on, it is turned off before the 1500 ms task is scheduled, so
            // later loads do not schedule it again.
            if (mainActivity.foregroundDispatchEnabled) {
                mainActivity.foregroundDispatchEnabled = false
                mainActivity.scheduleTask(1500L)
            }
        } catch (e: Exception) {
            Log.e("TicketFragmentLoader", "Failed to load ticket fragment", e)
        }
    }
}
