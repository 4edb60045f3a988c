package app.ui

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ru.cyvezo.transport.R

/**
 * Tabs of the card picker pager are page dots: every tab gets the dot background and no text.
 */
class TabTitleFormatter : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.view.setBackgroundResource(R.drawable.virtual_card_dot)
    }
}
