/*
 * Supplies, by kind, the hosting activity's ViewModel store, creation extras or factory for
 * SignupConfirmFragment, else the fragment itself.
 */
package app.ui

class ActivityViewModelSupplier2(
    val fragment: SignupConfirmFragment,
    val kind: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (this.kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
