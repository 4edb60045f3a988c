/*
 * Routes a click on the settings screen to one of several actions, chosen by the integer fixed
 * when the listener is built. Most branches first call AppState.secureSettings.refreshRegionId().
 * When it returns true, they act through the parent ProfileFragment, either by starting its
 * refresh or load job or by launching a coroutine in its lifecycleScope. When it returns false,
 * they fall back to the host NewMainActivity. Actions 2 and 3 instead swap a bottom sheet kept in
 * a field of SettingsFragment. The listener keeps no state of its own beyond the action and the
 * fragment.
 */
package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.main.editNotificationsFlow
import app.main.paymentMethodsFlow
import app.main.ProfileFragment
import app.main.ShowDevicesFragment
import app.main.ShowEditLocation
import app.main.ShowFavorites
import app.main.showVirtualListJob
import app.util.toArrayList
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

// Handles clicks on the settings screen; the action index selects what the clicked view does.
class ActionClickListener(
    val action: Int,
    val fragment: SettingsFragment
) : View.OnClickListener {
    /**
     * The clicked view is ignored, so the result depends only on action. Any value outside 0..17,
     * negative included, reaches the else branch.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // The boolean is fetched again on every click and nothing is cached here, so a
                // change in its result takes effect on the next tap.
                if (AppState.secureSettings.refreshRegionId()) {
                    // requireParentFragment throws if SettingsFragment has no parent, and the cast
                    // throws if that parent is not a ProfileFragment, so every gated branch
                    // depends on this nesting.
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchRefreshJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            // Branches 0, 1, 6, 14 and 15 have identical bodies, so changing one of them does not
            // change the others.
            1 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchRefreshJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            // A stored sheet is dismissed only while it is visible; a hidden one is simply
            // replaced in navigator below.
            2 -> {
                val bottomSheetDialogFragment = fragment.navigator
                if (bottomSheetDialogFragment != null) {
                    if (bottomSheetDialogFragment.isVisible) {
                        fragment.navigator?.dismiss()
                    }
                }
                // The entries of language_list are passed to the sheet as its choices.
                val languages = (fragment.resources.getStringArray(R.array.language_list)).toArrayList()
                // The resource name is the locale plus "Language", so locale "en" looks up the
                // string "enLanguage". If no such string exists, getIdentifier returns 0 and
                // getString then throws Resources.NotFoundException.
                val currentLanguage = fragment.resources.getString(
                    fragment.resources.getIdentifier(
                        "${AppUtils.getLocale()}Language",
                        "string",
                        fragment.requireContext().packageName
                    )
                )
                // activity is nullable, so this cast throws when the fragment is detached, unlike
                // the require calls, which fail with their own message.
                val contentHeight = (fragment.activity as NewMainActivity).getContentHeight()
                val languageSheet = LanguageBottomSheetFragment(contentHeight, currentLanguage, languages)
                // Storing the sheet before showing it lets the next click on this action find it
                // and dismiss it first.
                fragment.navigator = languageSheet
                // The same callback class is built with 0 here and with 1 in action 3; that index
                // is the only difference between the two.
                languageSheet.sheetCallback = LanguageSheetCallback(0, fragment)
                // Both sheets are shown on the parent fragment manager under the same tag.
                languageSheet.show(
                    fragment.parentFragmentManager,
                    "LanguageBottomSheetDialogFragment"
                )
            }
            3 -> {
                val bottomSheetDialogFragment = fragment.analytics
                if (bottomSheetDialogFragment != null) {
                    if (bottomSheetDialogFragment.isVisible) {
                        fragment.analytics?.dismiss()
                    }
                }
                val contentHeight = (fragment.activity as NewMainActivity).getContentHeight()
                val sheet = LanguageBottomSheet(contentHeight, false)
                // With isCancelable false, back presses and outside touches do not close this
                // sheet, so only its own code can dismiss it.
                sheet.isCancelable = false
                fragment.analytics = sheet
                // The callback is stored in the sheet's _binding field, not in sheetCallback as in
                // action 2.
                sheet._binding = LanguageSheetCallback(1, fragment)
                sheet.show(
                    fragment.parentFragmentManager,
                    "LanguageBottomSheetDialogFragment"
                )
            }
            // Branches 4, 5, 7, 8 and 9 fall back to showNfcHint instead of the sign-up screen.
            4 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    // The coroutine runs in the parent's lifecycleScope, so it is cancelled when
                    // the parent's lifecycle is destroyed rather than this fragment's.
                    parentFragment.lifecycleScope.launch(
                        block = { parentFragment.editNotificationsFlow() }
                    )
                } else {
                    (fragment.requireActivity() as NewMainActivity).showNfcHint()
                }
            }
            5 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.lifecycleScope.launch(
                        block = { ShowFavorites(parentFragment).show() }
                    )
                } else {
                    (fragment.requireActivity() as NewMainActivity).showNfcHint()
                }
            }
            6 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchRefreshJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            7 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.lifecycleScope.launch(
                        block = { parentFragment.showVirtualListJob() }
                    )
                } else {
                    (fragment.requireActivity() as NewMainActivity).showNfcHint()
                }
            }
            8 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.lifecycleScope.launch(
                        block = { parentFragment.paymentMethodsFlow() }
                    )
                } else {
                    (fragment.requireActivity() as NewMainActivity).showNfcHint()
                }
            }
            9 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.lifecycleScope.launch(
                        block = { ShowDevicesFragment(parentFragment).show() }
                    )
                } else {
                    (fragment.requireActivity() as NewMainActivity).showNfcHint()
                }
            }
            // Action 10 is not gated by refreshRegionId and always opens the location editor.
            10 -> {
                val parentFragment = fragment.requireParentFragment() as ProfileFragment
                parentFragment.lifecycleScope.launch(
                    block = { ShowEditLocation(parentFragment).show() }
                )
            }
            11 -> {
                // Actions 11 and 12 behave the same. They launch in SettingsFragment's own scope
                // and pass null as the lambda's second argument.
                fragment.lifecycleScope.launch(
                    block = AlertDialogSuspendLambda(fragment, null)
                )
            }
            12 -> {
                fragment.lifecycleScope.launch(
                    block = AlertDialogSuspendLambda(fragment, null)
                )
            }
            // Action 13 always shows sign-up, with no region check.
            13 -> {
                (fragment.requireActivity() as NewMainActivity).showSignUp(false)
            }
            14 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchRefreshJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            15 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchRefreshJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            // Actions 16 and 17 and the else branch call launchLoadJob rather than
            // launchRefreshJob.
            16 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchLoadJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            17 -> {
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchLoadJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
            else -> {
                // Values such as 18 or -1 land here and behave exactly like 16 and 17.
                if (AppState.secureSettings.refreshRegionId()) {
                    val parentFragment = fragment.requireParentFragment() as ProfileFragment
                    parentFragment.launchLoadJob()
                } else {
                    (fragment.requireActivity() as NewMainActivity).showSignUp(false)
                }
            }
        }
    }
}
