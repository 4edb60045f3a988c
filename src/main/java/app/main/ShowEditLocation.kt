package app.main

import androidx.fragment.app.a_2
import app.ui.CitySelectionFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal class ShowEditLocation(private val host: FastPayHostFragment) {

    fun show() {
        // A failure while hiding the news icons is ignored so the location screen still opens.
        try {
            host.cardsListFragment?.hideNewsIcons()
        } catch (_: Exception) {
        }
        host.openScreenById(host.pageType)
        host.showLoading()
        // Assigned before the transaction because it is read back there with a non-null assertion.
        host.mapFragment = CitySelectionFragment()
        a_2(host.childFragmentManager).apply {
            e(2130772000, 2130772003)
            c(2131362139, host.mapFragment!!, "edit_location_fragment", 1)
        }.h()
        host.setNavVisible(true)
        val activity = host.activity as NewMainActivity
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(2131951683),
            null,
            activity,
            false
        )
    }
}
