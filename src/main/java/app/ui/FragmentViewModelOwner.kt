/*
 * Returns one piece of the host activity's view-model setup, chosen by kind: 0 gives the store, 1
 * the creation extras, and any other value the provider factory.
 */
package app.ui

class FragmentViewModelOwner(private val fragment: CardWebFragment, private val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                fragment.requireActivity().viewModelStore
            }
            1 -> {
                fragment.requireActivity().defaultViewModelCreationExtras
            }
            else -> {
                fragment.requireActivity().defaultViewModelProviderFactory
            }
        }
    }

}
