/*
 * Creates a PayPriorityFragment, stores it on the given VirtualCardsFragment, and adds it with a
 * right-slide animation into that fragment's bottom sheet container through its child fragment
 * manager.
 */
package app.ui

import ru.cyvezo.transport.R

class AddVirtualCardsSettingsCoroutine(private val fragment: VirtualCardsFragment) {

    fun addVirtualCardsSettings() {
        val settingsFragment = PayPriorityFragment()
        fragment.virtualCardsSettingsFragment = settingsFragment

        val transaction = fragment.childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right)
        transaction.add(R.id.bottom_sheet_fragment_container, fragment.virtualCardsSettingsFragment, "virtualCardsSettingsFragment")
        transaction.commit()
    }
}
