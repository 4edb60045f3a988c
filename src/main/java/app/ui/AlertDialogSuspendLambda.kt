package app.ui

import ru.cyvezo.transport.R

/**
 * Shows a cancelable dialog that asks to confirm an action of the settings fragment.
 */
fun showConfirmDialog(fragment: SettingsFragment) {
    val dialog = AdBannerDialog(fragment.requireContext())
    dialog.setCancelable(true)
    dialog.setTitle(fragment.getString(R.string.settings_action_confirm_title))
    dialog.setPositiveButton(
        fragment.getString(R.string.settings_action_confirm_yes),
        MenuClickListener(dialog, 6),
        null
    )
    // Only the negative button's listener is given the fragment; the positive one is built from
    // the dialog alone.
    dialog.setNegativeButton(
        fragment.getString(R.string.settings_action_confirm_no),
        FragmentClickListener(fragment, dialog, 0),
        null
    )
    dialog.show()
}
