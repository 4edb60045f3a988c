/*
 * Click listener that, for any type value, asks the fragment's host NewMainActivity to open
 * section 14 and ignores any exception, such as a failed cast.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.activity.NewMainActivity

class ClickHandler(private val fragment: NewsMenuFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> try { (fragment.activity as NewMainActivity).navigateToSection(14) } catch (_: Exception) {}
            else -> try { (fragment.activity as NewMainActivity).navigateToSection(14) } catch (_: Exception) {}
        }
    }
}
