/*
 * Supplies the owning fragment's activity ViewModel store, default creation extras or default
 * factory, chosen by kind.
 */
package app.ui

class ActivityViewModelSupplier4(
    val kind: Int,
    val owner: CardInfoFragment2
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> owner.requireActivity().viewModelStore
        1 -> owner.requireActivity().defaultViewModelCreationExtras
        else -> owner.requireActivity().defaultViewModelProviderFactory
    }
}
