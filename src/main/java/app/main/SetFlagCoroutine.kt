/*
 * Sets NewMainActivity's homeUpEnabled field and the action bar's up arrow to the same flag; any
 * exception is ignored.
 */
package app.main

import ru.cyvezo.transport.activity.NewMainActivity

internal fun setFlagCoroutine(owner: HomeFragment, flag: Boolean) {
    try {
        (owner.requireActivity() as NewMainActivity).homeUpEnabled = flag
        (owner.requireActivity() as NewMainActivity)
            .supportActionBar
            ?.setDisplayHomeAsUpEnabled(flag)
    } catch (_: Exception) {
    }
}
