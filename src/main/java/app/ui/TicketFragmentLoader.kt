package app.ui

import android.util.Log
import ru.cyvezo.transport.activity.NewMainActivity

class TicketFragmentLoader(
    val owner: MainNavigationFragment,
    val ticketId: String
) {

    suspend fun load() {
        try {
            owner.clearCurrentFragment()
            val fragment = WebPageFragment(ticketId)
            owner.ticketFragment = fragment
            val fm = owner.childFragmentManager
            var ft = androidx.fragment.app.a_2(fm)
            var exit = 2130772003
            var popEnter = 2130772002
            var enter = popEnter
            ft.e(enter, exit)
            ft.d(2131362139, owner.ticketFragment!!, "ticket_fragment")
            ft.h()
            (owner.getActivity() as NewMainActivity).setHomeUpEnabled(false)
            (owner.getActivity() as NewMainActivity).updateToolbar(owner.getString(2131952348), false, null, false)
            (owner.getActivity() as NewMainActivity).refreshHome()
            val mainActivity = owner.getActivity() as NewMainActivity
            if (mainActivity.foregroundDispatchEnabled) {
                mainActivity.foregroundDispatchEnabled = false
                mainActivity.scheduleTask(1500L)
            }
        } catch (e: Exception) {
            Log.e("TicketFragmentLoader", "Failed to load ticket fragment", e)
        }
    }
}
