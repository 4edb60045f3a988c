/*
 * Opens the devices list inside FastPayHostFragment. It opens the screen for the host's pageType
 * and shows loading. It then stores a new DeviceListFragment as cardFragment and adds it through
 * the child fragment manager under "devices_fragment". Last, it shows the nav and puts the devices
 * title on NewMainActivity.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.DeviceListFragment
import ru.cyvezo.transport.activity.NewMainActivity

class ShowDevicesFragment(private val host: FastPayHostFragment) {
    fun show() {
        // Any exception from hiding the news icons is swallowed, so the screen still opens.
        try {
            host.cardsListFragment?.hideNewsIcons()
        } catch (ex: Exception) {
        }
        host.openScreenById(host.pageType)
        host.showLoading()
        host.cardFragment = DeviceListFragment()
        androidx.fragment.app.a_2(host.childFragmentManager).apply {
            e(
                    R.anim.screen_enter_over,
                    R.anim.screen_hold
            )
            c(R.id.content_fragment_container, host.cardFragment!!, "devices_fragment", 1)
            h()
        }
        host.setNavVisible(true)
          NewMainActivity.showTitle(
              8,
              host.getString(R.string.title_devices),
              null,
              host.activity as ru.cyvezo.transport.activity.NewMainActivity,
              false
          )
    }
}
