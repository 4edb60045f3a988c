/*
 * Decides from the fragment's iconsVisible flag and the news feature flag whether the news menu
 * items appear, and wires their clicks and the view model's isLoading to emitUiState. run is the
 * entry point. If reading iconsVisible throws, it returns without touching the menu or toolbar.
 * The other paths end by setting the toolbar visibility, and any exception they raise is
 * swallowed.
 */
package app.ui

import android.view.Menu
import android.view.MenuInflater
import app.analytics2.FeatureFlags
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.NewsIconsViewModel

/**
 * Inflates the news menu items of [fragment] when news icons are enabled and
 * switches the home toolbar of [NewMainActivity] on or off accordingly.
 */
class MenuSetupCoroutine(
    private val fragment: BaseMenuFragment,
    private val inflater: MenuInflater,
    private val menu: Menu
) {

    fun run() {
        val iconsVisible = try {
            fragment.iconsVisible
        } catch (ignored: Exception) {
            return
        }

        try {
            if (iconsVisible) {
                handleAvailability(fragment.viewModel)
            } else {
                hideWhenMissing()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun handleAvailability(viewModel: NewsIconsViewModel) {
        if (!FeatureFlags.isNewsAvailable()) {
            hideWhenMissing()
            return
        }

        fragment.refreshNewsIcons()

        inflater.inflate(R.menu.menu_main_new, menu)

        fragment.newsItem = menu.findItem(R.id.action_news)
        fragment.newsNewItem = menu.findItem(R.id.action_news_new)

        // The flag is read again after inflation. If it is now off, the toolbar is hidden and both
        // freshly found items are made invisible.
        if (!FeatureFlags.isNewsAvailable()) {
            hideWhenMissing()
            fragment.newsItem.isVisible = false
            fragment.newsNewItem.isVisible = false
            return
        }

        fragment.newsItem.actionView?.setOnClickListener { fragment.emitUiState() }
        fragment.newsNewItem.actionView?.setOnClickListener { fragment.emitUiState() }

        // Removing earlier observers first keeps a repeated run from registering emitUiState twice
        // for the same owner.
        viewModel.isLoading.removeObservers(fragment.viewLifecycleOwner)
        viewModel.isLoading.observe(fragment.viewLifecycleOwner, fragment::emitUiState)

        (fragment.requireActivity() as NewMainActivity).updateHomeToolbarVisibility(true)
    }

    private fun hideWhenMissing() {
        // requireActivity throws when the fragment is detached, and the cast fails for any other
        // activity; both cases are ignored.
        try {
            (fragment.requireActivity() as NewMainActivity).updateHomeToolbarVisibility(false)
        } catch (ignored: Exception) {
        }
    }
}
