/*
 * Returns the host activity's view-model store, creation extras or factory by kind, so that
 * PaymentDialog shares activity-scoped view models.
 */
package app.ui

class FragmentStoreSupplier(
    val fragment: PaymentDialog,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
