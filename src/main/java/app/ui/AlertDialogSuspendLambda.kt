package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.R

/**
 * Shows a cancelable dialog that asks to confirm an action of the settings fragment.
 */
fun showActionConfirmDialog(fragment: SettingsFragment) {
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

/** Launch block of the settings screen that shows the action confirmation dialog. */
class AlertDialogSuspendLambda(
    private val fragment: SettingsFragment,
    private val completion: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showActionConfirmDialog(fragment)
    }
}
