/*
 * Fades in SettingsFragment.versionText over the last tenth of scrollRange. With scrollRange 1000,
 * scrollY 900 gives alpha 0, 950 gives 0.5 and 1000 gives 1.
 */
package app.ui

import android.view.View

class ScrollAlphaListener(
    private val scrollRange: Int,
    private val fragment: SettingsFragment
) : View.OnScrollChangeListener {
    
    override fun onScrollChange(
        v: View, 
        scrollX: Int, 
        scrollY: Int, 
        oldScrollX: Int, 
        oldScrollY: Int
    ) {
        val offset = (scrollY.toFloat() / scrollRange) - 0.9f
        val alpha = if (offset < 0f) 0f else offset / 0.1f
        fragment.versionText.alpha = alpha
    }
}
