/*
 * Returns a value from the owner fragment's activity, picked by kind: 0 gives the view-model
 * store, 1 the default creation extras, and any other value the default view-model factory.
 */
package app.ui

import kotlin.Function0
import kotlin.jvm.internal.Lambda

class ActivityStoreSupplier(
    val owner: VirtualCardRestoreBottomSheetFragment,
    val kind: Int
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }
}
