/*
 * Returns a ViewModel lookup value read from owner's hosting activity, picked by kind; nothing is
 * cached, so each invoke reads the activity again.
 */
package app.ui

import kotlin.Function0

class OwnerViewModelLookup(val owner: CardBalanceFragment,
    val kind: Int,
) :
    kotlin.jvm.internal.Lambda<Any?>(0),
    Function0<Any?> {
    override fun invoke(): Any? {
        // Kinds cycle store, extras, factory: kind 4 is 4 mod 3 = 1, giving creation extras, and
        // kind 9 or more returns owner itself.
        return when (kind) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            2 ->  owner.requireActivity().defaultViewModelProviderFactory
            3 -> owner.requireActivity().viewModelStore
            4 -> owner.requireActivity().defaultViewModelCreationExtras
            5 ->  owner.requireActivity().defaultViewModelProviderFactory
            6 -> owner.requireActivity().viewModelStore
            7 ->  owner.requireActivity().defaultViewModelCreationExtras
            8 ->  owner.requireActivity().defaultViewModelProviderFactory
            else -> owner
        }
    }
}
