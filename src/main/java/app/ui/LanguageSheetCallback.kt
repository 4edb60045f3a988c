/*
 * Handles results from settings sheets for SettingsFragment. Selector 0 takes the picked language
 * label, and any other selector takes a Unit event. Each branch passes a coroutine object and the
 * relevant lifecycleScope to CoroutineLauncher.v, then dismisses the sheet held in the fragment's
 * navigator or analytics field.
 */
package app.ui

import a.CoroutineLauncher
import androidx.lifecycle.lifecycleScope
import ru.cyvezo.transport.activity.NewMainActivity

class LanguageSheetCallback(
    private val selector: Int,
    private val fragment: SettingsFragment
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (selector) {
            0 -> {
                // A value equal to this string resource picks "ru" and any other string picks
                // "en"; a non-String value fails the cast.
                val shouldSwitchToRu = value as String == fragment.requireContext().getResources().getString(0x7F13023D)

                if (shouldSwitchToRu) {
                    val activity = fragment.getActivity() as NewMainActivity
                    CoroutineLauncher.v(
                        activity.lifecycleScope,
                        null,
                        null,
                        LanguageSwitchCoroutine(activity, "ru", null),
                        3
                    )
                } else {
                    val activity = fragment.getActivity() as NewMainActivity
                    CoroutineLauncher.v(
                        activity.lifecycleScope,
                        null,
                        null,
                        LanguageSwitchCoroutine(activity, "en", null),
                        3
                    )
                }

                // The navigator sheet is dismissed after either language; nothing happens if
                // navigator is null.
                fragment.navigator?.dismiss()
                return
            }
            else -> {
                value as Unit
                val dialogHost = fragment
                CoroutineLauncher.v(
                    dialogHost.lifecycleScope,
                    null,
                    null,
                    ShowConfirmDialogLambda(dialogHost, null),
                    3
                )

                fragment.analytics?.dismiss()
                return
            }
        }
    }
}
