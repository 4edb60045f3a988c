/*
 * Handles values observed for a SignupCityFragment, with kind picking the handling. Kind 0 shows a
 * name string in the fragment's name view. Kind 1 takes a card action event. Any other kind takes
 * a boolean that moves the parent SignupFragment between the region map and news data. The last
 * two reach the parent through a cast, so the owner must sit inside a SignupFragment.
 */
package app.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.main.setFlagCoroutine
import app.main.SignupFragment
import app.events.CardActionEvent

class FragmentObserver(
    val owner: SignupCityFragment,
    val kind: Int
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val s = o as String?
                val nameView = owner.currentName
                nameView.text = s
            }
            1 -> {
                // A null event does nothing; otherwise services reload before the event's message
                // is shown as an error.
                val event = o as CardActionEvent?
                if (event != null) {
                    val parentFragment = owner.parentFragment
                    (parentFragment as SignupFragment).loadServices()
                    val parentFragment1 = owner.parentFragment
                    (parentFragment1 as SignupFragment).showError(event.message)
                }
            }
            else -> {
                // The value must be non-null, because the cast to Boolean fails on null.
                val enabled = o as Boolean
                if (enabled) {
                    val parentFragment = owner.parentFragment
                    (parentFragment as SignupFragment).loadRegionMap()
                    val parentFragment1 = owner.parentFragment
                    val signupFragment = parentFragment1 as SignupFragment
                    signupFragment.lifecycleScope.launch { setFlagCoroutine(signupFragment, false) }
                } else {
                    val parentFragment = owner.parentFragment
                    (parentFragment as SignupFragment).loadNewsData()
                    val parentFragment1 = owner.parentFragment
                    val signupFragment = parentFragment1 as SignupFragment
                    // A null region list counts as empty, so the flag is true only with two or
                    // more regions: two regions give true, while one region or none gives false.
                    val list = owner.regionMapViewModel.regionList.value as List<*>?
                    val hasMultiple = (list ?: emptyList<Any?>()).size > 1
                    signupFragment.lifecycleScope.launch { setFlagCoroutine(signupFragment, hasMultiple) }
                }
            }
        }
    }
}
