package app.ui

import android.view.animation.AnimationUtils
import androidx.core.widget.NestedScrollView
import ru.cyvezo.transport.R

/**
 * Plays the version text's fade-in once the settings list has been scrolled [hiddenRange] pixels
 * down, i.e. to its end where the version is shown; it plays only once.
 */
class VersionScrollListener(private val hiddenRange: Int, private val fragment: SettingsFragment) :
    NestedScrollView.OnScrollChangeListener {
    private var shown = false

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (shown || scrollY < hiddenRange) return
        shown = true
        fragment.versionText.startAnimation(AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.fade_in))
    }
}
