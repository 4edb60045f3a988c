/*
 * Returns an activity-scoped view-model piece for VirtualCardFragment by kind within 0..11:
 * remainder 0 modulo three gives the store, 1 the creation extras and 2 the provider factory.
 */
package app.ui

class FragmentViewModelOwner2(private val fragment: VirtualCardFragment, private val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0, 3, 6, 9 -> {
                fragment.requireActivity().viewModelStore
            }
            1, 4, 7, 10 -> {
                fragment.requireActivity().defaultViewModelCreationExtras
            }
            2, 5, 8, 11 -> {
                fragment.requireActivity().defaultViewModelProviderFactory
            }
            else -> {
                fragment
            }
        }
    }

}
