/*
 * Turns a fixed action code into one click response on a HomeComponent host. Code 0 dismisses the
 * host's dialog, codes 1, 3 and 4 open the pending link, and codes 5, 6 and 7 open the pending
 * text. Every other code first calls showSelector with a number, then moves the hosting
 * NewMainActivity to a tab or a numbered section.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.activity.NewMainActivity

class ClickListener(
    private val host: HomeComponent,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // When dialog is null, the click does nothing.
            0 -> host.dialog?.dismiss()
            1, 3, 4 -> host.openUrl(host.pendingLink)
            5, 6, 7 -> host.openUrl(host.pendingText)
            2, 8 -> {
                // showSelector takes effect before the cast, which throws if the host's activity
                // is not a NewMainActivity.
                host.showSelector(10)
                (host.activity as NewMainActivity).selectProfileTab()
            }
            9, 16 -> {
                host.showSelector(13)
                (host.activity as NewMainActivity).selectMap()
            }
            10, 11 -> {
                host.showSelector(11)
                (host.activity as NewMainActivity).selectTransportCard()
            }
            12, 13 -> {
                host.showSelector(18)
                (host.activity as NewMainActivity).selectHome()
            }
            14, 15 -> {
                // In these section branches, the number passed to navigateToSection equals the
                // selector number.
                host.showSelector(16)
                (host.activity as NewMainActivity).navigateToSection(16)
            }
            17, 18 -> {
                host.showSelector(17)
                (host.activity as NewMainActivity).navigateToSection(17)
            }
            19, 20 -> {
                host.showSelector(15)
                (host.activity as NewMainActivity).navigateToSection(15)
            }
            21, 22 -> {
                host.showSelector(14)
                (host.activity as NewMainActivity).navigateToSection(14)
            }
            else -> {
                // Reached by any unlisted code, e.g. 23 or -1.
                host.showSelector(12)
                (host.activity as NewMainActivity).navigateToSection(12)
            }
        }
    }
}
