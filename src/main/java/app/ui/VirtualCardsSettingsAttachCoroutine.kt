/*
 * Turns on the options menu for the profile fragment and shows its virtual cards settings child
 * fragment. The same animation resource is used for both enter and exit.
 */
package app.ui

import ru.cyvezo.transport.R

internal class VirtualCardsSettingsAttachCoroutine(
    private val fragment: ProfileAdapterFragment
) {

    fun attach() {
        val host = fragment
        try {
            host.setHasOptionsMenu(true)
            val fragmentManager = host.childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.screen_alpha_in,
                R.anim.screen_alpha_in
            )
            transaction.show(
                host.virtualCardsSettingsFragment
            )
            transaction.commit()
        } catch (e: Exception) {
        }
    }
}
