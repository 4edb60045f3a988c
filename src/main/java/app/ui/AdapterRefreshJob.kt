/*
 * Reloads the owner fragment's adapter cards and redraws the list; an empty adapter makes the
 * parent ProfileFragment launch with the flag set, otherwise the view model reloads its data.
 */
package app.ui

import app.main.ProfileFragment

class AdapterRefreshJob(
    private val owner: ProfileAdapterFragment
) {

    suspend fun run() {
        try {
            val adapter = owner.adapter
            adapter.loadCards()
            adapter.notifyDataSetChanged()
            if (owner.adapter.itemCount < 1) {
                (owner.requireParentFragment() as ProfileFragment).launchWithFlag(true)
            } else {
                owner.getViewModel().reloadAll(false)
                owner.getViewModel().refreshUserCards()
            }

        } catch (e: Exception) {
        }
    }
}
