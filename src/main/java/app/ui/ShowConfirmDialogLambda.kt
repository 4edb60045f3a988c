/*
 * Builds and shows a cancelable confirmation dialog for the settings screen. The positive button
 * goes to MenuClickListener with type 7, and the negative one goes to FragmentClickListener with
 * type 1, colored with R.color.red.
 */
package app.ui

import app.compat.ActivityLauncher
import ru.cyvezo.transport.R

fun showAccountDenyConfirmDialog(fragment: SettingsFragment) {
    val dialog = AdBannerDialog(fragment.requireContext());
    dialog.setCancelable(true);
    dialog.setTitle(fragment.getString(R.string.profile_confirm_deny_account_create))
    dialog.setPositiveButton(fragment.getString(R.string.profile_i_am_go_to_signin), MenuClickListener(dialog,7), null)
    dialog.setNegativeButton(fragment.getString(R.string.profile_cancel_account_delete), FragmentClickListener(fragment, dialog,1), ActivityLauncher.getColor(fragment.requireContext(),R.color.red))
    dialog.show();
}
