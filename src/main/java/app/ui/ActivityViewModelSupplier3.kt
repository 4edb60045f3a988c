/*
 * Returns, chosen by switchIndex, the host activity's view model store, default creation extras or
 * default factory for PurchaseFragment; any other index returns the fragment itself.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class ActivityViewModelSupplier3(
    val owner: PurchaseFragment,
    val switchIndex: Int
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? =
            when (switchIndex) {
                0 -> owner.requireActivity().viewModelStore
                1 -> owner.requireActivity().defaultViewModelCreationExtras
                2 -> owner.requireActivity().defaultViewModelProviderFactory
                else -> owner
            }
}
